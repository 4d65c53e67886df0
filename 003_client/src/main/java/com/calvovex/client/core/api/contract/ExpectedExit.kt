/*
 * Serializable record pairing expected IPv4 and IPv6 exit lists with an optional label and
 * mismatch action.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Decoding fails without both lists and onMismatch; only label may be absent, defaulting to null.
 */
@Serializable
data class ExpectedExit(
    val ipv4: List<String>,
    val ipv6: List<String>,
    val label: String? = null,
    @Serializable(with = ExitMismatchActionSerializer::class)
    val onMismatch: ExitMismatchAction,
)
