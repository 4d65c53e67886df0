package com.calvovex.client.core.engine

import com.calvovex.client.core.api.http.Http
import com.calvovex.client.core.api.http.HttpResponse
import com.calvovex.client.core.api.http.TunnelBody
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.StepReport
import com.calvovex.client.importer.routing.RoutingMode as CoreRoutingMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/** Create the live engine from its dependencies. */
fun liveEngine(deps: LiveEngineDeps): LiveConnectionEngine = LiveConnectionEngine(deps)

internal const val RECHECK_WAIT_MS: Long = 6500

/**
 * Decide how to resolve a **cached** connect failure by asking the website whether the service has been
 * blocked. The re-fetch must never make a normal failure look slow or broken:
 *
 * - No [recheck] -> [CachedFailure.AsIs] (the cached failure stands untouched).
 * - The re-fetch exceeds [waitMs], throws, or returns nothing -> [CachedFailure.AsIs] too.
 * - Only a fresh detail with a blocked cause upgrades it to [CachedFailure.Blocked].
 */
internal suspend fun afterCachedFailure(
    recheck: (suspend () -> ServiceDetail?)?,
    waitMs: Long,
): CachedFailure {
    // With no refetcher there is no verdict to wait for -> use the cached failure as-is.
    val check = recheck ?: return CachedFailure.AsIs
    // A bounded wait: a slow/hanging refetch neutralizes to AsIs rather than running forever.
    // Cancellation must still propagate, so only real failures are neutralized.
    val fresh = try {
        // A timeout yields null here, which the elvis below turns into AsIs just like a thrown
        // error.
        withTimeoutOrNull(waitMs) { check() }
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        null
    } ?: return CachedFailure.AsIs
    // Without a blocked cause the failure is kept as it is.
    val cause = fresh.blockedCause() ?: return CachedFailure.AsIs
    return CachedFailure.Blocked(fresh, cause)
}

/**
 * Show a blocked service: step 1 carries the fail with its cause and every later step is reset to "Wait".
 */
internal fun blockedSteps(initial: List<Step>, cause: FailCause): List<Step> =
    initial.mapIndexed { i, st ->
        if (i == 0) st.copy(status = StepStatus.Fail, failCause = cause)
        else st.copy(status = StepStatus.Wait)
    }

/**
 * Turns a report into a single failed "service_status" step (NM-2001) for a service the website has blocked,
 * carrying the trimmed status label as its message.
 */
internal fun websiteBlockedReport(r: ConnectReport, statusLabel: String?): ConnectReport {
    // Blank or whitespace-only labels become null, so the step carries no message rather than an
    // empty one; "  Paused " becomes "Paused".
    val message = statusLabel?.trim()?.takeIf { it.isNotEmpty() }
    // The same id is used for uiStep and the only step, so the two always match.
    val stepId = "service_status"
    // Fields not listed, including durationMs, carry over from the original report.
    return r.copy(
        result = "failed",
        uiStep = stepId,
        failedPhase = null,
        errorCode = "NM-2001",
        coreError = null,
        retries = 0,
        steps = listOf(
            StepReport(stepId, "fail", r.durationMs, "NM-2001", message),
        ),
        exit = null,
    )
}

/**
 * Maps a system routing mode to the shared routing mode.
 */
internal fun RoutingMode.toCore(): CoreRoutingMode = when (this) {
    // Must stay the exact inverse of toApp so a mode survives a round trip; the exhaustive when
    // forces any new mode to be mapped here.
    RoutingMode.Smart -> CoreRoutingMode.SMART
    RoutingMode.Global -> CoreRoutingMode.GLOBAL
    RoutingMode.Subscription -> CoreRoutingMode.SUBSCRIPTION_RULES
}

/**
 * Maps a shared routing mode back to the system routing mode.
 */
internal fun CoreRoutingMode.toApp(): RoutingMode = when (this) {
    CoreRoutingMode.SMART -> RoutingMode.Smart
    CoreRoutingMode.GLOBAL -> RoutingMode.Global
    CoreRoutingMode.SUBSCRIPTION_RULES -> RoutingMode.Subscription
}

/** Adapter that lets the app's [Http] client (core.api.http) send requests over this engine's local tunnel. */
internal fun LiveConnectionEngine.httpTunnel(): Http.Tunnel = object : Http.Tunnel {
    override suspend fun send(
        method: String,
        url: String,
        headers: List<Pair<String, String>>,
        body: TunnelBody?,
    ): HttpResponse? = tunnelSend(method, url, headers, body)
}

/**
 * Where a connect target's API request should be reported as going. A Service target is attributed to the
 * "calvovex" line; every other target attributes no line (null).
 */
internal fun apiTunnelVia(target: ConnectTarget): String? = when (target) {
    is ConnectTarget.Service -> "calvovex"
    else -> null
}

/**
 * Reports either the line index or the protocol: the index when the target is tunnelled or has more than one
 * line and the index is positive, otherwise the protocol.
 */
internal fun lineOrProtocol(
    tunnel: Boolean,
    lineCount: Int,
    index: Int?,
    protocol: String?,
): Pair<Int?, String?> = if (!tunnel && lineCount <= 1 || index == null || index <= 0) {
    // && binds tighter than ||, so this reads (!tunnel && lineCount <= 1) || index missing ||
    // index <= 0. Example: tunnel false, 3 lines, index 2 gives (2, null); 1 line or index 0 gives
    // (null, protocol). At most one side is non-null.
    null to protocol
} else {
    index to null
}
