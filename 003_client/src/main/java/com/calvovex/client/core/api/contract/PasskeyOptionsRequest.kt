/*
 * Serializable request body whose only field, email, is optional and defaults to null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class PasskeyOptionsRequest(
    val email: String? = null,
)
