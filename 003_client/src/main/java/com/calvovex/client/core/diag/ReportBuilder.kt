/*
 * Turns connection-check results into diagnostics report uploads for one service. checkAttempts
 * flattens the check's entry-by-transport matrix into per-cell attempts. stepResults derives the
 * four step outcomes in order: service status, entry selection, handshake and exit verification.
 * build joins these with the device snapshot, the network snapshot, the in-use line, the exit
 * check, speed, the engine log and recent connects, then passes the draft through
 * ReportAssembler.finish. light does the same from the recorder's connect history alone, and
 * forTicket re-stamps an existing upload. ProfileRefs, built from the optional profile, resolves
 * addresses and transport ids for every step.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.model.lineLabel
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.Attempt
import com.calvovex.client.diagnostics.model.AttemptResult
import com.calvovex.client.diagnostics.model.CoreLog
import com.calvovex.client.diagnostics.model.ExitCheck
import com.calvovex.client.diagnostics.model.InUse
import com.calvovex.client.diagnostics.model.Phase
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.diagnostics.model.SpeedTest
import com.calvovex.client.diagnostics.model.Step
import com.calvovex.client.diagnostics.model.StepOutcome
import com.calvovex.client.diagnostics.model.StepResult
import com.calvovex.client.diagnostics.report.ReportAssembler
import com.calvovex.client.diagnostics.util.Ids
import com.calvovex.client.diagnostics.util.Iso
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.entry_list_sep
import com.calvovex.client.resources.pill_active
import com.calvovex.client.resources.pill_expired
import com.calvovex.client.resources.pill_paused
import com.calvovex.client.resources.pill_provisioning
import com.calvovex.client.resources.pill_suspended
import com.calvovex.client.resources.report_note_and
import com.calvovex.client.resources.report_note_avoided
import com.calvovex.client.resources.report_note_in_use
import com.calvovex.client.resources.report_note_lines
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.StringResource

/**
 * Derives the [Attempt] list from a check: one attempt per entry row and known transport
 * column. Only a coarse Phase is derivable from the ok/fail bit; latency is the stored
 * runtime number on success and null when the cell was not probed.
 */
fun checkAttempts(
    check: CheckResult,
    refs: ProfileRefs,
    ipv6: List<String> = emptyList(),
): List<Attempt> = buildList {
    // Attempts are emitted row by row and, within a row, in column order. For example, 2 rows and
    // 3 columns, one of them an unknown transport, give 4 attempts.
    for (row in check.matrix) {
        // The column index c also indexes the row's results, so the results must line up with
        // check.columns.
        check.columns.forEachIndexed { c, transportId ->
            val transport = refs.transports[transportId] ?: return@forEachIndexed
            // getOrNull yields null when a row has fewer results than there are columns, so the
            // missing cells become Skipped.
            val ok = row.results.getOrNull(c)
            // entryId and ipFamily come from the row address: any colon marks it as IPv6.
            add(
                Attempt(
                    entryId = refs.entryId(row.ip),
                    address = row.ip,
                    // port is the transport's own port
                    port = transport.port,
                    transportId = transport.id,
                    ipFamily = if (':' in row.ip) "ipv6" else "ipv4",
                    kind = transport.kind,
                    network = transport.network,
                    result = when (ok) {
                        // true means the cell connected.
                        true -> AttemptResult.Ok
                        // Any false cell is reported as a timeout, because the check keeps only a
                        // pass/fail bit per cell.
                        false -> AttemptResult.Timeout
                        // null means the cell was not probed.
                        null -> AttemptResult.Skipped
                    },
                    failedPhase = if (ok == false) {
                        // The failing phase is guessed from the transport network alone: "udp"
                        // maps to the UDP handshake and everything else to TCP connect.
                        if (transport.network == "udp") Phase.UdpHandshake else Phase.TcpConnect
                    } else {
                        // Passed and unprobed attempts carry no failed phase.
                        null
                    },
                    ms = when (ok) {
                        // The row's own latency is preferred, with the check-wide latency as a
                        // fallback.
                        true -> row.latencyMs ?: check.latencyMs
                        // Failed attempts report this constant rather than a measured value.
                        false -> 4000 // fixed latency reported for a failed attempt
                        // Unprobed cells carry no latency.
                        null -> null
                    },
                ),
            )
        }
    }
    // IPv6 overlay: every transport is recorded as skipped for each distinct IPv6 entry.
    if (!check.ipv6Ok) {
        // The overlay runs only when the check reports IPv6 as not working. It yields distinct
        // IPv6 addresses times all known transports, with no failed phase or latency set.
        ipv6.distinct().forEach { ip6 ->
            refs.transports.values.forEach { transport ->
                add(
                    Attempt(
                        entryId = refs.entryId(ip6),
                        address = ip6,
                        port = transport.port,
                        transportId = transport.id,
                        ipFamily = "ipv6",
                        kind = transport.kind,
                        network = transport.network,
                        result = AttemptResult.Skipped,
                    ),
                )
            }
        }
    }
}

/** Pill label resource for a [ServiceStatus]. */
fun statusRes(status: ServiceStatus): StringResource = when (status) {
    // Each ServiceStatus value maps to its own pill string. The when is exhaustive, so a new
    // status needs a branch here.
    ServiceStatus.Active -> Res.string.pill_active
    ServiceStatus.Provisioning -> Res.string.pill_provisioning
    ServiceStatus.Paused -> Res.string.pill_paused
    ServiceStatus.Suspended -> Res.string.pill_suspended
    ServiceStatus.Expired -> Res.string.pill_expired
}

/**
 * Builds diagnostics reports from check results, device and network
 * snapshots, recent connect history and the engine log.
 */
class ReportBuilder(
    private val res: Texts,
    private val collector: Collector,
    private val engine: ConnectionEngine,
    private val recorder: DiagRecorder,
) {
    /**
     * The same text set is handed to every ReportAssembler call below.
     */
    private val texts = ComposeDiagTexts

    /** Optional payload for [build]. */
    data class Extras(
        val description: String? = null,
        val screenshotCount: Int = 0,
        val siteTest: SiteTest? = null,
    )

    /**
     * Build from a completed [check].
     */
    suspend fun build(
        trigger: String,
        check: CheckResult,
        detail: ServiceDetail,
        profile: ServiceProfile?,
        extras: Extras = Extras(),
    ): ReportDraft {
        /**
         * The summary supplies the service id used for recent connects, the draft and the status
         * label.
         */
        val summary = detail.summary
        /**
         * Refs are built even for a null profile. Every id-to-name lookup below goes through them.
         */
        val refs = ProfileRefs(profile)
        /**
         * Device collection is moved to the IO dispatcher.
         */
        val device = withContext(Dispatchers.IO) { collector.device() }

        // the fresh check supplies `ipv6Ok`
        val network = recorder.network(profile).copy(ipv6Ok = check.ipv6Ok)

        /**
         * IPv6 addresses are gathered from all profile entries, with an empty list when there is
         * no profile.
         */
        val attempts = checkAttempts(check, refs, profile?.entries?.flatMap { it.ipv6 }.orEmpty())

        /**
         * Only the first row that names an in-use transport counts. An unknown transport id still
         * yields an InUse, with port 0 and id "unknown".
         */
        val inUse = check.matrix.firstOrNull { it.inUseTransport != null }?.let { row ->
            val transport = refs.transports[row.inUseTransport!!]
            InUse(
                entryId = refs.entryId(row.ip),
                address = row.ip,
                port = transport?.port ?: 0,
                transportId = transport?.id ?: "unknown",
            )
        }

        /**
         * The check's expected exit IP wins. Otherwise the profile's value is used, and a blank
         * one counts as absent.
         */
        val expectedExit = check.exitExpected ?: profile?.expectedExitIp?.ifBlank { null }
        /**
         * exitIp may be null when the check saw no exit address.
         */
        val exitIp = check.exitIp
        /**
         * An exit section exists only when an expected IP is known. matches stays null when the
         * actual IP is unknown, so the override below fires only on a definite mismatch.
         */
        val exit = expectedExit?.let { expected ->
            ExitCheck(
                expected = listOf(expected),
                actual = exitIp,
                matches = exitIp?.let { it == expected },
            )
        }

        /**
         * The summary is left empty here, and testMs converts whole check seconds to milliseconds.
         */
        val draft = ReportUpload(
            clientReportId = Ids.uuid(),
            trigger = trigger,
            createdAt = Time.nowIso(),
            device = device,
            network = network,
            configVersion = profile?.version,
            testMs = check.tookSeconds * 1000L,
            steps = stepResults(
                check,
                refs,
                hasInUse = inUse != null,
                statusLabel = check.serviceStatus?.let { statusText(it, summary) },
            ).map { step ->
                // The exit step follows the exit section, which may fall back to the profile's expected IP.
                if (step.step == Step.VerifyExit && step.result == StepOutcome.Pass && exit?.matches == false) {
                    // Example: the check has no expected exit, exitIp is A and the profile expects
                    // B. stepResults passes the step because its expectation is null, but
                    // exit.matches is false, so the step becomes a failure here.
                    StepResult(Step.VerifyExit, StepOutcome.Fail, errorCode = "NM-2301")
                } else {
                    // All other steps pass through unchanged.
                    step
                }
            },
            attempts = attempts,
            inUse = inUse,
            exit = exit,
            latencyMs = check.latencyMs,
            speedTest = check.downloadMbps?.let {
                // A speed test is attached only when the check measured a download rate.
                SpeedTest(
                    downloadMbps = it.toDouble(),
                    latencyMs = check.latencyMs,
                )
            },
            siteTest = extras.siteTest,
            coreLog = coreLog(refs),
            recentConnects = recorder.recentFor(summary.id),
            description = extras.description,
            screenshotCount = extras.screenshotCount,
            summary = "",
        )
        /**
         * The service id comes from the summary, and the upload from the finished draft.
         */
        return ReportDraft(
            serviceId = summary.id,
            upload = ReportAssembler.finish(draft, texts, refs.entryNames, refs.lineNumbers),
        )
    }

    /**
     * A light report for the ticket flow without a fresh check: the handshake
     * step and the in-use line come from the last recorded connect; exit
     * details, timings and speed are omitted.
     */
    suspend fun light(
        serviceId: String,
        profile: ServiceProfile?,
        description: String?,
        screenshotCount: Int,
        siteTest: SiteTest?,
    ): ReportDraft {
        val refs = ProfileRefs(profile)
        val device = withContext(Dispatchers.IO) { collector.device() }
        val network = recorder.network(profile)
        // The recorder's list is used both as the report's recent connects and as the source of
        // the last connect.
        val recent = recorder.recentFor(serviceId)
        val last = recent.firstOrNull()
        // With no recorded connect the report carries no steps at all.
        val stepResults = if (last == null) {
            emptyList()
        } else {
            listOf(
                StepResult(
                    step = Step.Handshake,
                    result = if (last.ok) StepOutcome.Pass else StepOutcome.Fail,
                    errorCode = last.errorCode,
                ),
            )
        }
        // An in-use line needs a successful last connect with both an address and a transport id.
        val inUse = if (last?.ok == true && last.address != null && last.transportId != null) {
            // The port is looked up by transport id among the profile's transports and falls back
            // to 0.
            InUse(
                entryId = refs.entryId(last.address!!),
                address = last.address!!,
                port = refs.transports.values.firstOrNull { it.id == last.transportId }?.port ?: 0,
                transportId = last.transportId!!,
            )
        } else {
            // A failed or incomplete last connect leaves the in-use line empty.
            null
        }
        // The trigger is fixed to "ticket". The attempts list is empty because no matrix exists
        // without a check.
        val upload = ReportUpload(
            clientReportId = Ids.uuid(),
            trigger = "ticket",
            createdAt = Time.nowIso(),
            device = device,
            network = network,
            configVersion = profile?.version,
            steps = stepResults,
            attempts = emptyList(),
            inUse = inUse,
            siteTest = siteTest,
            coreLog = coreLog(refs),
            recentConnects = recent,
            description = description,
            screenshotCount = screenshotCount,
            summary = "",
        )
        // This is finished with the same texts and profile refs as build.
        return ReportDraft(serviceId, ReportAssembler.finish(upload, texts, refs.entryNames, refs.lineNumbers))
    }

    /**
     * Re-stamps an already-built report for a ticket with the given note,
     * screenshot count and site test.
     */
    fun forTicket(
        base: ReportUpload,
        description: String?,
        screenshotCount: Int,
        siteTest: SiteTest?,
        profile: ServiceProfile? = null,
    ): ReportUpload {
        // The profile is optional here, so entry names and line numbers depend on whether the
        // caller passes one.
        val refs = ProfileRefs(profile)
        // A fresh timestamp replaces the base report's creation time.
        return ReportAssembler.forTicket(
            base = base,
            description = description,
            screenshotCount = screenshotCount,
            siteTest = siteTest,
            createdAt = Time.nowIso(),
            texts = texts,
            entryNames = refs.entryNames,
            lineNumbers = refs.lineNumbers,
        )
    }

    /** The service's own status label when it describes the current status, else the local text. */
    private fun statusText(status: ServiceStatus, summary: ServiceSummary): String =
        summary.dto?.statusLabel?.trim()?.takeIf { it.isNotEmpty() && status == summary.status }
            ?: res.getString(statusRes(status))

    /**
     * Outcomes cascade: a failed service status skips entry selection, and an unusable handshake
     * skips exit verification.
     */
    private fun stepResults(
        check: CheckResult,
        refs: ProfileRefs,
        hasInUse: Boolean,
        statusLabel: String?,
    ): List<StepResult> {
        val status = check.serviceStatus
        // A missing status is treated as active.
        val flagOn = status == null || status == ServiceStatus.Active
        val matrix = check.matrix
        // Across all rows, one passing cell counts as a success and one failing cell counts as a
        // failure.
        val hasSuccess = matrix.any { row -> row.results.any { it == true } }
        val hasFailure = matrix.any { row -> row.results.any { it == false } }
        // This separator joins both the failed transport list and the entry name list.
        val sep = res.getString(Res.string.entry_list_sep)
        val notes = buildList {
            // A line note is added only when some transports failed.
            check.failedTransports.takeIf { it.isNotEmpty() }?.let {
                add(
                    res.getString(
                        Res.string.report_note_lines,
                        it.joinToString(sep),
                    ),
                )
            }
            // This picks entries whose rows have no passing cell, including rows with only
            // unprobed cells. Names missing from the refs are dropped, and duplicate names are
            // kept once.
            matrix.filter { row -> row.results.none { it == true } }
                .mapNotNull { refs.entryName(it.ip) }
                .distinct()
                .takeIf { it.isNotEmpty() }
                ?.let { add(it.joinToString(sep)) }
        }
        // Up to two notes are joined with the localized "and" text. With no notes the avoided text
        // is null, so the warning step carries no note.
        val avoided = notes.joinToString(
            res.getString(Res.string.report_note_and),
            prefix = "",
            postfix = "",
        ).takeIf { it.isNotEmpty() }?.let { joined ->
            res.getString(Res.string.report_note_avoided, joined)
        }
        // && binds tighter than ||, so a recorded handshake transport is enough on its own.
        // Otherwise the check must be usable and have an in-use row.
        val usable = check.handshakeTransport != null || check.usable && hasInUse
        val exitIp = check.exitIp
        // With no expected IP from the check, any observed exit IP counts as a match.
        val exitMatch = exitIp != null && (check.exitExpected == null || exitIp == check.exitExpected)
        return listOf(
            StepResult(
                step = Step.ServiceStatus,
                result = if (flagOn) StepOutcome.Pass else StepOutcome.Fail,
                errorCode = if (flagOn) null else "NM-2001",
                note = if (flagOn) null else statusLabel,
            ),
            when {
                // Entry selection is skipped whenever the service status failed.
                !flagOn -> StepResult(Step.SelectEntry, StepOutcome.Skip)
                // This fails when no cell passed at all.
                !hasSuccess -> StepResult(Step.SelectEntry, StepOutcome.Fail, errorCode = "NM-2101")
                // Mixed results give a warning, with the avoided entries and lines as the note.
                hasFailure -> StepResult(Step.SelectEntry, StepOutcome.Warn, errorCode = "NM-2106", note = avoided)
                else -> StepResult(Step.SelectEntry, StepOutcome.Pass)
            },
            when {
                // Handshake seconds are truncated to whole milliseconds. The in-use note appears
                // only when the in-use row's entry has a name.
                usable -> StepResult(
                    step = Step.Handshake,
                    result = StepOutcome.Pass,
                    ms = check.handshakeSeconds?.let { (it * 1000).toInt() },
                    note = check.matrix.firstOrNull { it.inUseTransport != null }?.let { row ->
                        val entry = refs.entryName(row.ip) ?: return@let null
                        res.getString(
                            Res.string.report_note_in_use,
                            entry,
                            lineLabel(res, row.inUseTransport!!),
                        )
                    },
                )
                // Some cells passed but no handshake was usable.
                hasSuccess -> StepResult(Step.Handshake, StepOutcome.Fail, errorCode = "NM-2202")
                else -> StepResult(Step.Handshake, StepOutcome.Skip)
            },
            when {
                // Without a usable handshake the exit cannot be checked.
                !usable -> StepResult(Step.VerifyExit, StepOutcome.Skip)
                // A usable connection that reports no exit IP fails with its own code.
                exitIp == null -> StepResult(Step.VerifyExit, StepOutcome.Fail, errorCode = "NM-2302")
                // This passes when the exit matches the check's expectation, or when there is no
                // expectation.
                exitMatch -> StepResult(Step.VerifyExit, StepOutcome.Pass)
                else -> StepResult(Step.VerifyExit, StepOutcome.Fail, errorCode = "NM-2301")
            },
        )
    }

    /**
     * The last 30 engine log lines, limited to the last 30 minutes and the
     * profile's allow-list.
     */
    private fun coreLog(refs: ProfileRefs): CoreLog {
        // A single timestamp serves as both the window end and the reference point for the
        // 30-minute start.
        val now = Clock.System.now()
        // Lines that EngineMap cannot map are dropped after the cut to 30, so fewer than 30 may
        // remain.
        val engineLines = engine.coreLog.recent(30).takeLast(30)
            .mapNotNull { EngineMap.logLine(it) }
        // Filtering by time window and allow-list is left to ReportAssembler, and timestamps are
        // formatted in the app's time zone.
        return ReportAssembler.coreLog(
            lines = engineLines,
            now = now,
            from = now - 30.minutes,
            allowed = refs.allowed,
        ) { Iso.format(it, zone = Time.zone) }
    }
}
