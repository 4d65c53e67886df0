/*
 * Serializable queue entry carrying a telemetry record, crash report or pending report, whose kind
 * is derived from which payload is non-null.
 */
package com.calvovex.client.diagnostics.queue

import com.calvovex.client.diagnostics.model.CrashReport
import com.calvovex.client.diagnostics.model.TelemetryRecord
import kotlinx.serialization.Serializable

@Serializable
data class QueuedItem(
    val id: String,
    val accountId: String?,
    val createdAt: Long,
    val record: TelemetryRecord? = null,
    val crash: CrashReport? = null,
    val report: PendingReport? = null,
) {
    /**
     * Checked as report first, then crash, so an item with both reads as Report, and one with
     * neither reads as Record.
     */
    val kind: Kind get() = when {
        report != null -> Kind.Report
        crash != null -> Kind.Crash
        else -> Kind.Record
    }

    enum class Kind(val tag: String) { Record("r"), Crash("c"), Report("p") }
}
