/*
 * Describes one crash as a serializable value: required identity, time, component, kind, stack and
 * device snapshot, plus optional runtime and network context.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * When decoding, any property without a default must be present, while the nullable ones become
 * null if absent.
 */
@Serializable
data class CrashReport(
    val id: String,
    val occurredAt: String,
    val component: String,
    val kind: String,
    val thread: String? = null,
    val message: String? = null,
    val stack: String,
    val connected: Boolean? = null,
    val serviceId: Long? = null,
    val configVersion: Int? = null,
    val foreground: Boolean? = null,
    val appUptimeMs: Long? = null,
    val device: DeviceSnapshot,
    val network: NetworkSnapshot? = null,
)
