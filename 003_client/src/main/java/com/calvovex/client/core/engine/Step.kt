package com.calvovex.client.core.engine

/**
 * One step of a connect attempt.
 *
 * Fields are nullable so each [StepKind] only fills the ones it needs;
 * everything else stays null.
 */
data class Step(
    val kind: StepKind,
    val status: StepStatus = StepStatus.Wait,

    // Hop
    val hopIndex: Int? = null,
    val hopName: String? = null,
    val hopProtocol: String? = null,

    // Entry pick
    val entriesTested: Int? = null,
    val entryChosen: String? = null,
    val latencyMs: Int? = null,
    val transportFailed: Int? = null,
    // Transport being tried and total transports.
    val transportTrying: Int? = null,
    val transportCount: Int? = null,

    // Shared
    val expectedExit: String? = null,

    // Failure attribution.
    val failCause: FailCause? = null,
)
