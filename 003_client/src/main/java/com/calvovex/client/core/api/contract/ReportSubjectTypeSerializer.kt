package com.calvovex.client.core.api.contract

/**
 * Lenient decoder: unknown values decode as [ReportSubjectType.Unknown].
 */
object ReportSubjectTypeSerializer : LenientEnumSerializer<ReportSubjectType>(
    ReportSubjectType.generatedSerializer(),
    ReportSubjectType.entries,
    ReportSubjectType.Unknown,
)
