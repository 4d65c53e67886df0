package com.calvovex.client.diagnostics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * connect_attempt record.
 */
@Serializable
@SerialName("connect_attempt")
data class ConnectAttemptRecord(
    override val id: String,
    val occurredAt: String,
    override val serviceId: Long,
    val configVersion: Int? = null,
    val profileSource: String? = null,
    val trigger: String,
    val result: String,
    val uiStep: Step? = null,
    val failedPhase: Phase? = null,
    val errorCode: String? = null,
    val coreError: CoreError? = null,
    val durationMs: Long,
    val retries: Int = 0,
    val steps: List<StepResult>,
    val attempts: List<Attempt>,
    val inUse: InUse? = null,
    val exit: ExitCheck? = null,
    val viaRelay: Boolean = false,
    val device: DeviceSnapshot,
    val network: NetworkSnapshot,
) : TelemetryRecord
