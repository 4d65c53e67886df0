/*
 * Holds optional device settings for power saving, battery optimization, always-on VPN, private
 * DNS and data saver; any field missing from the input decodes as null.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceSettings(
    val powerSave: Boolean? = null,
    val batteryOptimizationExempt: Boolean? = null,
    val alwaysOnVpn: String? = null,
    val alwaysOnLockdown: Boolean? = null,
    val privateDnsMode: String? = null,
    val privateDnsHost: String? = null,
    val dataSaver: String? = null,
)
