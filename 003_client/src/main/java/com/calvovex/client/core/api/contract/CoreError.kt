/*
 * Serializable error payload with an optional code and a required message.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class CoreError(
    val code: String? = null,
    val message: String
)
