/*
 * Records one connection attempt as serializable telemetry: its trigger, result, duration,
 * per-step and per-attempt outcomes, failure details, and device and network snapshots, with the
 * shared fields overriding TelemetryRecord.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When encoded polymorphically as TelemetryRecord, this class is identified by "connect_attempt";
 * fields defaulting to null may be absent when decoding.
 */
@Serializable
@SerialName("connect_attempt")
data class ConnectAttemptRecord(
    override val id: String,
    val occurredAt: String,
    override val serviceId: Long,
    override val configVersion: Int? = null,
    val profileSource: ProfileSource? = null,
    val trigger: ConnectTrigger,
    val result: ConnectResult,
    val uiStep: Step? = null,
    val failedPhase: Phase? = null,
    val errorCode: ConnectErrorCode? = null,
    val coreError: CoreError? = null,
    val durationMs: Int,
    val retries: Int? = null,
    val steps: List<StepResult>,
    val attempts: List<Attempt>,
    val inUse: InUse? = null,
    val exit: ExitCheck? = null,
    override val viaRelay: Boolean,     // NOT NULL
    override val device: DeviceSnapshot,
    override val network: NetworkSnapshot
) : TelemetryRecord
