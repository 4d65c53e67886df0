/*
 * Serializable request body pairing a challenge id with a raw JSON credential object and a device
 * registration.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class PasskeyVerifyRequest(
    val challengeId: String,
    val credential: JsonObject,
    val device: DeviceRegistration,
)
