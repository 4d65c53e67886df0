/*
 * Serializable login payload that bundles credentials with a device registration; no field has a
 * default.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val device: DeviceRegistration,
)
