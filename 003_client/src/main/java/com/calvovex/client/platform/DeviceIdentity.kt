package com.calvovex.client.platform

/** Device facts: install id, name, manufacturer, model, OS version, language and timezone.
 *  [osBuild]/[cpuAbi] are optional extras, null when not set.
 */
data class DeviceIdentity(
    val installId: String,
    val name: String,
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val language: String,
    val timezone: String,
    val osBuild: String? = null,
    val cpuAbi: String? = null,
)
