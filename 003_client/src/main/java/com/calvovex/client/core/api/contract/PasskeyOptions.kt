/*
 * Pairs a challenge id with the passkey public-key options, kept as untyped JSON.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class PasskeyOptions(
    val challengeId: String,
    val publicKey: JsonObject,
)
