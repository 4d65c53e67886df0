/*
 * EngineMap turns the core's attempt records, probes and engine log text into diagnostics model
 * values. steps() maps each native step through step() and outcome() and merges repeats. attempt()
 * and inUse() fall back to ProfileRefs for entry and transport details the probe lacks. logLine()
 * keeps only timestamped warn or error lines. The only state held is the precompiled log pattern,
 * so calls can come in any order.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.AttemptRecord
import com.calvovex.client.core.engine.Probe
import com.calvovex.client.core.engine.StepKind
import com.calvovex.client.core.engine.StepStatus
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.model.Attempt
import com.calvovex.client.diagnostics.model.AttemptResult
import com.calvovex.client.diagnostics.model.CoreError
import com.calvovex.client.diagnostics.model.CoreLogLine
import com.calvovex.client.diagnostics.model.InUse
import com.calvovex.client.diagnostics.model.Phase
import com.calvovex.client.diagnostics.model.StepOutcome
import com.calvovex.client.diagnostics.model.StepResult
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import com.calvovex.client.diagnostics.util.Iso
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.toInstant

/**
 * Pure translation from the core's native records and engine log to the diagnostics model. No I/O.
 */
internal object EngineMap {

    /**
     * Native steps with no diagnostics counterpart ([StepKind.Hop]) return null and are dropped.
     */
    fun step(k: StepKind): com.calvovex.client.diagnostics.model.Step? = when (k) {
        StepKind.ServiceStatus -> com.calvovex.client.diagnostics.model.Step.ServiceStatus
        StepKind.PickEntry -> com.calvovex.client.diagnostics.model.Step.SelectEntry
        StepKind.Handshake -> com.calvovex.client.diagnostics.model.Step.Handshake
        // Both native kinds map to the same step, so steps() merges them into a single VerifyExit
        // result.
        StepKind.VerifyExit, StepKind.ExitLookup -> com.calvovex.client.diagnostics.model.Step.VerifyExit
        StepKind.Hop -> null
    }

    /**
     * The LinkedHashMap keeps the order in which each step first appears. On a repeat, the later
     * step's outcome, error and note win, and the ms values add up, with null counted as 0. For
     * example, VerifyExit 120 ms then ExitLookup 30 ms (Fail) gives one VerifyExit of 150 ms that
     * fails.
     */
    fun steps(record: AttemptRecord, note: (String?) -> String?): List<StepResult> {
        val merged = LinkedHashMap<com.calvovex.client.diagnostics.model.Step, StepResult>()
        record.steps.forEach { s ->
            val st = step(s.kind) ?: return@forEach
            val r = StepResult(st, outcome(s.status), s.ms.toInt(), s.errorCode, note(s.note))
            val prev = merged[st]
            merged[st] = if (prev == null) r else r.copy(ms = (prev.ms ?: 0) + (r.ms ?: 0))
        }
        // Refresh time is added only when a SelectEntry step exists; otherwise it is not reported.
        // For example, refreshes [200, 300] on a 50 ms pick give 550 ms.
        val refresh = record.profileRefreshMs.sum().toInt()
        // Surface profile refresh time on the select_entry step instead of dropping it.
        val pick = merged[com.calvovex.client.diagnostics.model.Step.SelectEntry]
        if (pick != null && refresh > 0) {
            merged[com.calvovex.client.diagnostics.model.Step.SelectEntry] = pick.copy(ms = (pick.ms ?: 0) + refresh)
        }
        return merged.values.toList()
    }

    /**
     * Each profile refresh counts as a retry, and the larger count wins. For example, 1 retry with
     * 2 refreshes reports 2.
     */
    fun retries(record: AttemptRecord): Int = maxOf(record.retries, record.profileRefreshMs.size)

    /**
     * Any status other than Done or Fail is reported as Skip.
     */
    fun outcome(s: StepStatus): StepOutcome = when (s) {
        StepStatus.Done -> StepOutcome.Pass
        StepStatus.Fail -> StepOutcome.Fail
        else -> StepOutcome.Skip
    }

    /**
     * Matching is exact and case-sensitive; null or unknown phases return null.
     */
    fun phase(p: String?): Phase? = when (p) {
        "resolve" -> Phase.Resolve
        "tcp_connect" -> Phase.TcpConnect
        "udp_handshake" -> Phase.UdpHandshake
        "tls_handshake", "handshake" -> Phase.TlsHandshake
        "auth" -> Phase.Auth
        "first_byte" -> Phase.FirstByte
        "verify_exit", "exit_check" -> Phase.VerifyExit
        else -> null
    }

    /**
     * Any unrecognised result string, including a difference only in case, becomes Error.
     */
    fun result(r: String): AttemptResult = when (r) {
        "ok" -> AttemptResult.Ok
        "timeout" -> AttemptResult.Timeout
        "refused" -> AttemptResult.Refused
        "reset" -> AttemptResult.Reset
        "auth_failed" -> AttemptResult.AuthFailed
        "tls_failed" -> AttemptResult.TlsFailed
        "rejected" -> AttemptResult.Rejected
        "skipped" -> AttemptResult.Skipped
        else -> AttemptResult.Error
    }

    /**
     * kind falls back from the probe, to its transport, to the protocol lowercased with spaces
     * turned into underscores ("TCP Relay" becomes "tcp_relay"). Any colon in the address marks it
     * ipv6. Error text is sanitised against refs.allowed and then cut to 1000 characters.
     */
    fun attempt(p: Probe, refs: ProfileRefs): Attempt {
        val res = result(p.result)
        val t = refs.transportOf(p)
        return Attempt(
            entryId = p.entryId ?: refs.entryId(p.address),
            address = p.address,
            port = p.port,
            transportId = transportIdOf(p, t),
            kind = p.kind ?: t?.kind ?: p.protocol.lowercase().replace(' ', '_'),
            network = p.network,
            ipFamily = if (':' in p.address) "ipv6" else "ipv4",
            result = res,
            // Only failed probes carry a phase; ok/skipped carry none.
            failedPhase = if (res == AttemptResult.Ok || res == AttemptResult.Skipped) null else phase(p.phase),
            ms = p.ms.toInt(),
            errorCode = p.errorCode,
            coreError = p.errorText?.let { CoreError(null, LogSanitizer.clean(it, refs.allowed).take(1000)) },
        )
    }

    /**
     * Uses the same entry and transport fallbacks as attempt().
     */
    fun inUse(p: Probe, refs: ProfileRefs): InUse = InUse(
        entryId = p.entryId ?: refs.entryId(p.address),
        address = p.address,
        port = p.port,
        transportId = transportIdOf(p, refs.transportOf(p)),
    )

    /** transportId defaults to "unknown" when neither the probe nor its transport names one. */
    private fun transportIdOf(p: Probe, t: ProfileRefs.Transport?): String = p.transportId ?: t?.id ?: "unknown"

    /**
     * Captures a "yyyy-MM-dd HH:mm:ss" timestamp, a warn or error level in any case, and the
     * remaining text; lines at other levels do not match.
     */
    private val logLine = Regex("""^(\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}) ((?i:warn|error))\b\s*(.*)$""")

    fun logLine(text: String): CoreLogLine? {
        val m = logLine.find(text) ?: return null
        // The space becomes 'T' so the ISO parser accepts the timestamp, which is read in
        // Time.zone. Impossible dates such as month 13 throw, and the line is dropped.
        val at = runCatching {
            LocalDateTime.parse(m.groupValues[1].replace(' ', 'T')).toInstant(Time.zone)
        }.getOrNull() ?: return null
        // The level is normalised to lowercase, so "WARN" becomes "warn", and the message is
        // trimmed.
        return CoreLogLine(Iso.format(at, Time.zone), m.groupValues[2].lowercase().let { if (it == "error") "error" else "warn" }, m.groupValues[3].trim())
    }
}
