/*
 * Holds support settings read through kotlinx.serialization; every field defaults to null, so a
 * missing key decodes as null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class SupportConfig(
    val replySla: String? = null,
    val maxImages: Int? = null,
    val maxImageBytes: Long? = null,
    val imageTypes: List<String>? = null,
)
