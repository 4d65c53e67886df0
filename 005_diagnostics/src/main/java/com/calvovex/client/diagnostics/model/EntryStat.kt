/*
 * Serializable result for one address, with nullable checks and optional latency allowing results
 * to be absent.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class EntryStat(
    val entryId: String? = null,
    val address: String,
    val tcpOk: Boolean?,
    val udpOk: Boolean?,
    val latencyMs: LatencyStat? = null
)
