/*
 * Serializable record of one exit: its IP address strings, plus an optional type label, dedicated
 * flag and note.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only ips must be present when decoding; the other three fields fall back to null if missing.
 */
@Serializable
data class ServiceExit(
    val ips: List<String>,
    val typeLabel: String? = null,
    val dedicated: Boolean? = null,
    val note: String? = null,
)
