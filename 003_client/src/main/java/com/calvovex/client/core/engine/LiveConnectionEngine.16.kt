package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.protocolLabel
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.config.HopSpec
import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class LiveConnectionEngine : ConnectionEngine {
    private companion object {
        val profileJson: Json get() = ProfileJson
    }

    /** Dialable line numbers of a service, indexed by transport id. */
    private class Lines(
        private val byId: Map<String, Int>,
        val numbers: List<Int>
    ) {
        val count: Int get() = numbers.size

        fun index(transportId: String): Int? = byId[transportId]
    }

    /**
     * Only an outbound type of exactly "wireguard" sets the flag, so a missing type counts as not
     * wireguard.
     */
    private fun specOf(h: Hop): HopSpec {
        val type = h.outbound["type"]?.jsonPrimitive?.contentOrNull
        return HopSpec(h.name, h.outbound, type == "wireguard")
    }

    private fun serviceStepIndex(wire: String): Int? = when (wire) {
        "service_status" -> 0
        "select_entry", "profile_refresh" -> 1
        "handshake" -> 2
        "verify_exit" -> 3
        else -> null
    }

    /**
     * Any unrecognised step maps to the final stage, VerifyExit or ExitLookup.
     */
    private fun kindOf(wire: String, isService: Boolean): StepKind = when (wire) {
        "service_status" -> StepKind.ServiceStatus
        "select_entry", "profile_refresh" -> if (isService) StepKind.PickEntry else StepKind.Hop
        "handshake" -> if (isService) StepKind.Handshake else StepKind.Hop
        else -> if (isService) StepKind.VerifyExit else StepKind.ExitLookup
    }

    /**
     * Service failures fall back to step 1 when the step is missing or unknown. For hops, a note
     * "hop 3 failed" gives index 2, only the first digit run counts, and a note without digits
     * gives 0.
     */
    private fun failedIndex(r: ConnectReport, isService: Boolean, size: Int): Int {
        val wire = r.uiStep
        if (isService) {
            return wire?.let { serviceStepIndex(it) } ?: 1
        }
        when (wire) {
            "verify_exit" -> return size - 1
            "select_entry" -> return 0
            "service_status" -> return 0
        }
        // Otherwise take the hop number from the note of the last failed step (1-based).
        return r.steps.lastOrNull { it.result == "fail" }
            ?.note
            ?.let { Regex("\\d+").find(it)?.value?.toIntOrNull() }
            ?.let { it - 1 }
            ?: 0
    }

    /**
     * NM-2001 uses the cause from the service detail when one is given. The NM-21xx codes listed
     * mean Blocked for a service and NodeUnreachable for a hop.
     */
    private fun causeOf(code: String?, isService: Boolean, detail: ServiceDetail?): FailCause = when (code) {
        "NM-2001" -> detail?.let { blockedCause(it) } ?: FailCause.ServicePaused
        "NM-2003" -> FailCause.NoNetwork
        "NM-2101", "NM-2102", "NM-2103", "NM-2104", "NM-2105" ->
            if (isService) FailCause.Blocked else FailCause.NodeUnreachable
        "NM-2201", "NM-2202", "NM-2203", "NM-2204", "NM-2205", "NM-2206" -> FailCause.Handshake
        "NM-2301", "NM-2302" -> FailCause.ExitMismatch
        else -> FailCause.CoreFailed
    }

    private fun probeOf(a: AttemptReport, lines: Lines?, isService: Boolean): Probe {
        // Service transports are looked up by id; hop transports carry their number as "hop-N".
        val line = if (isService) lines?.index(a.transportId)
        else a.transportId.removePrefix("hop-").toIntOrNull()
        return Probe(
            a.address,
            a.port,
            line,
            a.kind?.let { protocolLabel(it) } ?: "",
            a.network,
            a.failedPhase ?: "first_byte",
            a.result,
            a.ms ?: 0L,
            a.errorCode,
            a.coreError?.message,
            if (isService) a.transportId else null,
            if (isService) a.kind else null,
            if (isService) a.entryId else null
        )
    }

    private fun recordOf(
        r: ConnectReport,
        target: ConnectTarget,
        lines: Lines?,
        hops: List<Hop>,
        trigger: String = r.trigger
    ): AttemptRecord {
        val isService = target is ConnectTarget.Service
        // An unparseable timestamp falls back to "now minus the attempt's duration".
        val started = runCatching { Instant.parse(r.occurredAt).toEpochMilliseconds() }
            .getOrDefault(Time.nowMs() - r.durationMs)

        // Prefer the last successful attempt on the same address and transport. If none exists,
        // build a placeholder probe (tcp, ok, 0 ms) so the connection in use is still shown.
        val inUse = r.inUse?.let { u ->
            r.attempts.lastOrNull { it.ok && it.address == u.address && it.transportId == u.transportId }
                ?.let { probeOf(it, lines, isService) }
                ?: Probe(
                    u.address,
                    u.port,
                    lines?.index(u.transportId),
                    "",
                    "tcp",
                    "first_byte",
                    "ok",
                    0L,
                    transportId = if (isService) u.transportId else null,
                    entryId = u.entryId
                )
        }

        // profile_refresh steps are left out of the timeline, though kindOf still maps them when
        // they arrive as uiStep.
        val steps = r.steps
            .filter { it.step != "profile_refresh" }
            .map { s ->
                StepTime(
                    kindOf(s.step, isService),
                    if (s.result == "fail") StepStatus.Fail else StepStatus.Done,
                    s.ms ?: 0L,
                    s.errorCode,
                    s.note
                )
            }

        // Skipped attempts never become probes.
        val probes = r.attempts
            .filter { !it.skipped }
            .map { probeOf(it, lines, isService) }

        // A reported expected exit wins over the last hop's configured one.
        val expectedExit = r.exit?.expected?.firstOrNull() ?: hops.lastOrNull()?.expectedExitIp

        return AttemptRecord(
            target,
            started,
            started + r.durationMs,
            r.connected,
            r.configVersion,
            r.uiStep?.let { kindOf(it, isService) },
            r.failedPhase,
            r.errorCode,
            r.coreError?.message,
            steps,
            probes,
            r.retries,
            emptyList(),
            inUse,
            expectedExit,
            r.exit?.actual,
            trigger
        )
    }
}
