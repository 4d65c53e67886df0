package com.calvovex.client.core.engine

/** One connect/check attempt. */
data class AttemptRecord(
    val target: ConnectTarget,
    val startedAt: Long,
    val finishedAt: Long,
    val connected: Boolean,
    val configVersion: Int? = null,
    val failedStep: StepKind? = null,
    val failedPhase: String? = null,
    val errorCode: String? = null,
    val errorText: String? = null,
    val steps: List<StepTime> = emptyList(),
    val probes: List<Probe> = emptyList(),
    val retries: Int = 0,
    val profileRefreshMs: List<Long> = emptyList(),
    val inUse: Probe? = null,
    /** 预期出口 / 实际出口。 */
    val expectedExit: String? = null,
    val actualExit: String? = null,
    /** 触发来源，默认 "user"。 */
    val trigger: String = "user",
)
