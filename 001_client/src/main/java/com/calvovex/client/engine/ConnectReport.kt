/*
 * Holds the diagnostics of one connection attempt as a serializable record, with snake_case JSON
 * keys set through SerialName. Optional fields default to null, zero, false or empty lists, so a
 * JSON input missing those keys still decodes. The routing field is Transient: it is never written
 * to JSON, and it is null after decoding.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.RoutingApplied
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Диагностика одной попытки подключения.
 */
@Serializable
data class ConnectReport(
    @SerialName("occurred_at") val occurredAt: String,
    val subject: String,
    @SerialName("service_id") val serviceId: Long? = null,
    @SerialName("config_version") val configVersion: Int? = null,
    @SerialName("profile_source") val profileSource: String? = null,
    val trigger: String,
    val result: String,
    @SerialName("ui_step") val uiStep: String? = null,
    @SerialName("failed_phase") val failedPhase: String? = null,
    @SerialName("error_code") val errorCode: String? = null,
    @SerialName("core_error") val coreError: CoreErrorReport? = null,
    @SerialName("duration_ms") val durationMs: Long,
    val retries: Int = 0,
    val steps: List<StepReport> = emptyList(),
    val attempts: List<AttemptReport> = emptyList(),
    @SerialName("in_use") val inUse: InUseReport? = null,
    val exit: ExitReport? = null,
    @SerialName("via_relay") val viaRelay: Boolean = false,
    val refreshes: List<RefreshReport> = emptyList(),
    @SerialName("latency_ms") val latencyMs: Long? = null,
    // Не сериализуется
    @Transient val routing: RoutingApplied? = null,
) {
    /**
     * Computed on each read and has no backing field, so it is not serialized. It is true only for
     * the exact, case-sensitive string "connected"; "Connected" gives false.
     */
    val connected: Boolean get() = result == "connected"
}
