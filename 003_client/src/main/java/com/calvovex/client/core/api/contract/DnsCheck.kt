package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * host, resolved and expected are required; nullable fields may be absent when decoding.
 */
@Serializable
data class DnsCheck(
    val host: String,
    val resolved: List<String>,
    val expected: List<String>,
    val polluted: Boolean? = null,
    val ms: Int? = null,
    val error: String? = null,
)
