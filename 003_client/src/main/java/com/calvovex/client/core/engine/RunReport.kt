package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.HopsRequest
import com.calvovex.client.engine.NetContext
import com.calvovex.client.engine.ServiceRequest
import com.calvovex.client.feature.config.toConversion
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the core connect (the service path for a service profile, the hop path otherwise) while a listener
 * mirrors the core's progress and attempts into the live state. The listener is cancelled when the attempt
 * returns or throws.
 */
internal suspend fun LiveConnectionEngine.runReport(
    isService: Boolean,
    profile: ServiceProfile?,
    req: ConnectRequest,
    ctx: NetContext,
    target: ConnectTarget,
    hops: List<Hop>,
    steps: MutableList<Step>,
    attempts: MutableList<AttemptReport>,
    current: Ref.IntRef,
    lines: Ref.ObjectRef<LiveConnectionEngine.Lines?>,
    hopCumulative: Ref.LongRef,
): ConnectReport = coroutineScope {
    // UNDISPATCHED runs the listener in place up to its first suspension, so collection of core
    // reports is set up before the connect call below starts.
    val listener = launch(start = CoroutineStart.UNDISPATCHED) {
        ReportListener(this@runReport, isService, steps, attempts, current, profile, lines, hops, hopCumulative, target)()
    }
    try {
        dial(isService, profile, req, ctx, target, hops)
    } finally {
        // Cancelling in finally lets coroutineScope return on both success and failure instead of
        // waiting for the listener to finish.
        listener.cancel()
    }
}

/** The core connect alone: the service path for a service profile, the hop path otherwise. */
internal suspend fun LiveConnectionEngine.dial(
    isService: Boolean,
    profile: ServiceProfile?,
    req: ConnectRequest,
    ctx: NetContext,
    target: ConnectTarget,
    hops: List<Hop>,
    trigger: String = triggerOf(req.why),
): ConnectReport =
    if (isService) {
        // The service path requires a non-null profile whose toCore() is non-null; either null
        // throws here, and the listener is still cancelled.
        core.connectService(ServiceRequest(
            toCore(profile!!)!!,
            profile.etag,
            req.profileSource,
            req.routing.toCore(),
            ctx,
            trigger,
            profileSource,
        ))
    } else {
        core.connectHops(HopsRequest(
            subject = if (target is ConnectTarget.Chain) "chain" else "imported",
            hops = hops.map { specOf(it) },
            mode = req.routing.toCore(),
            conversion = req.resolved?.subRules?.toConversion(),
            // A blank address skips the exit lookup.
            exitIpUrl = exitIpUrl().ifBlank { null },
            expectedExit = listOfNotNull(hops.lastOrNull()?.expectedExitIp),
            trigger = trigger,
            net = ctx,
        ))
    }
