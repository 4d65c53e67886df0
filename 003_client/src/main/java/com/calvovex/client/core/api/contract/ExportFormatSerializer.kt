package com.calvovex.client.core.api.contract

/**
 * Wraps the plugin-generated enum serializer; values it does not know decode to [ExportFormat.Unknown].
 */
internal object ExportFormatSerializer : LenientEnumSerializer<ExportFormat>(
    ExportFormat.generatedSerializer(),
    ExportFormat.entries,
    ExportFormat.Unknown,
)
