/*
 * Serializable record of one site check, with required via and result strings plus optional
 * resolved entries, timings, status and error.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Every field except via and result has a default, so decoding accepts input that leaves those
 * keys out.
 */
@Serializable
data class SiteResult(
    val via: String,
    val result: String,
    val resolved: List<String> = emptyList(),
    val dnsMs: Int? = null,
    val tcpMs: Int? = null,
    val tlsMs: Int? = null,
    val httpStatus: Int? = null,
    val totalMs: Int? = null,
    val error: String? = null,
)
