/*
 * Pairs a required message with an optional code, so decoding fails without message.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class CoreError(
    val code: String? = null,
    val message: String,
)
