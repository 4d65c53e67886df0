/*
 * Holds one report as a kotlinx.serialization data class: nine fields must always be given, while
 * the rest are nullable and default to null, so callers fill in only the sections they have.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * The trigger field is encoded by ReportTriggerSerializer instead of a generated serializer.
 * Whether the null defaults show up in the output depends on the encodeDefaults setting of the
 * Json instance that encodes this class.
 */
@Serializable
data class ReportUpload(
    val clientReportId: String,
    val subject: ReportSubject,
    @Serializable(with = ReportTriggerSerializer::class) val trigger: ReportTrigger,
    val createdAt: String,
    val device: DeviceSnapshot,
    val network: NetworkSnapshot,
    val configVersion: Int? = null,
    val testMs: Int? = null,
    val steps: List<StepResult>,
    val attempts: List<Attempt>,
    val inUse: InUse? = null,
    val exit: ExitCheck? = null,
    val latencyMs: Int? = null,
    val speedTest: SpeedTest? = null,
    val siteTest: SiteTest? = null,
    val coreLog: CoreLog? = null,
    val recentConnects: List<RecentConnect>? = null,
    val description: String? = null,
    val screenshotCount: Int? = null,
    val summary: String,
    val summaryShort: String? = null,
)
