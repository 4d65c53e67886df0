/*
 * Request body pairing a challenge with an optional code or recovery code.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TwoFactorRequest(
    val challenge: String,
    val code: String? = null,
    val recoveryCode: String? = null,
)
