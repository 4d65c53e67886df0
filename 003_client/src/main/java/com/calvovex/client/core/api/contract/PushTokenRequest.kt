/*
 * Serializable request pairing a push provider with a nullable token.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenRequest(
    val provider: PushProvider,
    val token: String?,
)
