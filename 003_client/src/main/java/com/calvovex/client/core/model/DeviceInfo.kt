/*
 * Serializable record of the install, device, OS and app build; platform falls back to "android"
 * whenever a value is not supplied.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    val installId: String,
    val name: String,
    val platform: String = "android",
    val osVersion: String,
    val model: String,
    val appVersion: String,
    val appBuild: Int,
)
