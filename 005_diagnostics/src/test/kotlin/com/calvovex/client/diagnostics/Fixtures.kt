/*
 * Shared fixtures for the diagnostics tests: fixed device and network snapshots, a JSON source
 * that knows only the rate-limit error body, texts that echo their key, and builders for records,
 * attempts and a failed report. The 429 body's retry_after_sec of 120 is what UploadTest expects
 * back as a 120 000 ms wait.
 */
package com.calvovex.client.diagnostics

import com.calvovex.client.diagnostics.api.JsonSource
import com.calvovex.client.diagnostics.model.Attempt
import com.calvovex.client.diagnostics.model.AttemptResult
import com.calvovex.client.diagnostics.model.ConnectAttemptRecord
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.Step
import com.calvovex.client.diagnostics.model.StepOutcome
import com.calvovex.client.diagnostics.model.StepResult
import com.calvovex.client.diagnostics.report.DiagTexts

val device = DeviceSnapshot(
    installId = "i-1", manufacturer = "Test", model = "T1", osVersion = "1",
    appVersion = "1.0.0", appBuild = 1, language = "zh-CN", timezone = "Asia/Shanghai",
)
val network = NetworkSnapshot(id = "n-1", type = "wifi")

/** Error bodies the demo files give, keyed by name. */
val errorFiles = JsonSource { name ->
    when (name) {
        "telemetry.records.429.json" -> """{"code":"NM-1429","error":"rate_limited","message":"太频繁","retry_after_sec":120}"""
        else -> throw NoSuchElementException(name)
    }
}

/** Texts that name the key and its arguments, so a test can read which sentence was chosen. */
object KeyTexts : DiagTexts {
    /**
     * Makes each chosen sentence readable in asserts: text(T.X, 1, "a") gives "X(1,a)" and no
     * arguments give "X()", as in "ShortAllBlocked()".
     */
    override fun text(key: DiagTexts.T, vararg args: Any) = key.name + args.joinToString(",", "(", ")")
}

/**
 * Only the id varies; steps and attempts are empty and the result is "failed".
 */
fun record(id: String) = ConnectAttemptRecord(
    id = id, occurredAt = "2026-12-16T10:00:00+08:00", serviceId = 42816, trigger = "user", result = "failed",
    durationMs = 900, steps = emptyList(), attempts = emptyList(), device = device, network = network,
)

fun attempt(entry: String, transport: String, result: AttemptResult) =
    Attempt(entryId = entry, address = "127.0.0.1", port = 443, transportId = transport, network = "tcp", result = result)

/**
 * Service status passes and the handshake fails with an error code, while both entries on
 * transport t1 fail (refused, timed out); summary is left empty for the assembler to fill.
 */
fun failedReport(description: String? = null) = ReportUpload(
    clientReportId = "c-1", trigger = "user", createdAt = "2026-12-16T10:00:00+08:00", device = device, network = network,
    steps = listOf(StepResult(Step.ServiceStatus, StepOutcome.Pass), StepResult(Step.Handshake, StepOutcome.Fail, errorCode = "NM-2301")),
    attempts = listOf(attempt("e1", "t1", AttemptResult.Refused), attempt("e2", "t1", AttemptResult.Timeout)),
    description = description, summary = "",
)
