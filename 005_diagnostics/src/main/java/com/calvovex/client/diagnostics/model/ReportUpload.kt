/*
 * Holds one diagnostics report as a single serializable record: device and network snapshots, step
 * and attempt results, optional test outcomes and user-written text.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, properties with defaults may be absent, but the eight
 * without defaults must be present.
 */
@Serializable
data class ReportUpload(
    val clientReportId: String,
    val subject: ReportSubject = ReportSubject(),
    val trigger: String,
    val createdAt: String,
    val device: DeviceSnapshot,
    val network: NetworkSnapshot,
    val configVersion: Int? = null,
    val testMs: Long? = null,
    val steps: List<StepResult>,
    val attempts: List<Attempt>,
    val inUse: InUse? = null,
    val exit: ExitCheck? = null,
    val latencyMs: Int? = null,
    val speedTest: SpeedTest? = null,
    val siteTest: SiteTest? = null,
    val coreLog: CoreLog? = null,
    val recentConnects: List<RecentConnect> = emptyList(),
    val description: String? = null,
    val screenshotCount: Int = 0,
    val summary: String,
    val summaryShort: String? = null,
)
