package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Самоописание устройства.
 */
@Serializable
data class DeviceSnapshot(
    val installId: String,
    val platform: String = "android",
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val osBuild: String? = null,
    val cpuAbi: String? = null,
    val memoryTotalBytes: Long? = null,
    val storageFreeBytes: Long? = null,
    val appVersion: String,
    val appBuild: Int,
    /** Версия ядра. */
    val coreVersion: String? = null,
    val language: String,
    val timezone: String,
    val firstInstalledAt: String? = null,
    val clockSkewMs: Long? = null,
    val settings: DeviceSettings = DeviceSettings(),
    val otherVpnActive: Boolean? = null,
    val proxyApps: List<String> = emptyList(),
)
