/*
 * Holds one entry IP with nullable per-check results, optional latency and optional transport.
 */
package com.calvovex.client.core.engine

data class EntryRow(
    val ip: String,
    val results: List<Boolean?>,
    val latencyMs: Int?,
    val inUseTransport: Int? = null,
)
