package com.calvovex.client.core.api.contract

/**
 * Unknown trigger values decode as [ReportTrigger.Unknown] instead of failing.
 */
object ReportTriggerSerializer : LenientEnumSerializer<ReportTrigger>(
    ReportTrigger.generatedSerializer(),
    ReportTrigger.entries,
    ReportTrigger.Unknown,
)
