package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Settings reported for a device. Every field is optional and defaults to null.
 */
@Serializable
data class DeviceSettings(
    val powerSave: Boolean? = null,
    val batteryOptimizationExempt: Boolean? = null,
    /** OS-level "Always-on VPN" setting. */
    @Serializable(with = AlwaysOnVpnSerializer::class)
    val alwaysOnVpn: AlwaysOnVpn? = null,
    /** Whether the always-on VPN's "Block connections without VPN" option is on. */
    val alwaysOnLockdown: Boolean? = null,
    @Serializable(with = PrivateDnsModeSerializer::class)
    val privateDnsMode: PrivateDnsMode? = null,
    val privateDnsHost: String? = null,
    @Serializable(with = DataSaverSerializer::class)
    val dataSaver: DataSaver? = null,
)
