/*
 * Serializable description of a device and its app install, covering hardware, OS, app build,
 * locale, clock skew, optional settings, whether another VPN is active, and proxy apps.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Fields with a null default may be missing from decoded input. The ten fields without defaults,
 * such as installId, appBuild and name, must be present or decoding fails.
 */
@Serializable
data class DeviceRegistration(
    val installId: String,
    val platform: Platform,
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val osBuild: String? = null,
    val cpuAbi: String? = null,
    val memoryTotalBytes: Long? = null,
    val storageFreeBytes: Long? = null,
    val appVersion: String,
    val appBuild: Int,
    val coreVersion: String? = null,
    val language: String,
    val timezone: String,
    val firstInstalledAt: String? = null,
    val clockSkewMs: Long? = null,
    val settings: DeviceSettings? = null,
    val otherVpnActive: Boolean? = null,
    val proxyApps: List<String>? = null,
    val name: String,
)
