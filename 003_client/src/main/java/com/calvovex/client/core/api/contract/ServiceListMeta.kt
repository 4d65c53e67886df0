/*
 * Serializable summary of a service list: a count, a hidden count, an optional hidden note and a
 * refreshedAt string.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Both counts must be present when decoding; hiddenNote and refreshedAt fall back to null if
 * missing.
 */
@Serializable
data class ServiceListMeta(
    val count: Int,
    val hiddenCount: Int,
    val hiddenNote: String? = null,
    val refreshedAt: String? = null,
)
