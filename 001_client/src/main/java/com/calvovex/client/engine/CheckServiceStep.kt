package com.calvovex.client.engine

import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.Plan
import kotlin.collections.emptyList

/**
 * Checks one service on the candidates of [plan]. When the core could not be
 * brought up ([error] non-null), returns a [ServiceCheck] carrying that error,
 * with no dials and the already skipped targets.
 */
@Suppress("LongParameterList")
internal suspend inline fun checkServiceStep(
    profile: ConnectProfile,
    skipped: List<AttemptReport>,
    checker: CoreChecker,
    plan: Plan,
    keep: Set<String>,
    latencyUrl: String,
    timeoutMs: Long,
    options: CheckOptions,
    local: LocalAccess,
    log: CoreLogBuffer,
    clash: ClashClient,
    error: String?,
): ServiceCheck = if (error != null) {
    // Skipped reports are kept so a failed start still lists what was passed over; every measured
    // field stays null and the start error goes last.
    ServiceCheck(
        profile.serviceId,
        profile.configVersion,
        emptyList(),
        skipped,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        error,
    )
} else {
    // Reached only when the core started, so the plan's candidates are checked with the same
    // skipped list.
    checker.serviceOn(
        profile, plan.candidates, skipped, keep, latencyUrl, timeoutMs,
        options, local, log, clash, null,
    )
}
