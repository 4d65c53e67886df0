package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Snapshot of the device. Optional diagnostic fields default to null and are
 * included when available.
 */
@Serializable
data class DeviceSnapshot(
    val installId: String,
    @Serializable(with = PlatformSerializer::class) val platform: Platform,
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
)
