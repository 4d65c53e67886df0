package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/** One recorded crash. */
@Serializable data class CrashReport(
    val id: String,
    val occurredAt: String,
    @Serializable(with = CrashComponentSerializer::class)
    val component: CrashComponent,
    @Serializable(with = CrashKindSerializer::class)
    val kind: CrashKind,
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
