package com.calvovex.client.diagnostics.api

import com.calvovex.client.diagnostics.model.CrashBatch
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.Report
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.Screenshot
import com.calvovex.client.diagnostics.model.TelemetryBatch
import com.calvovex.client.diagnostics.model.TelemetryResult
import com.calvovex.client.diagnostics.model.diagJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The client contract for diagnostics uploads: typed suspend functions behind
 * one interface.
 */
interface DiagnosticsApi {
    /** Upsert this device's row. */
    suspend fun putCurrentDevice(device: DeviceSnapshot, name: String)

    suspend fun uploadRecords(batch: TelemetryBatch): TelemetryResult

    suspend fun uploadCrashes(batch: CrashBatch): TelemetryResult

    /** Uploads a report together with its screenshots. */
    suspend fun uploadReport(
        serviceId: Long,
        report: ReportUpload,
        screenshots: List<Screenshot> = emptyList(),
    ): ReportReceipt

    suspend fun report(reportNo: String): Report

    companion object {
        /** The registration row: the [DeviceSnapshot] JSON plus a `name` field
         *  capped at 64 chars. */
        fun registration(device: DeviceSnapshot, name: String): JsonObject {
            // The snapshot must encode to a JSON object, or jsonObject throws.
            val snapshot = diagJson.encodeToJsonElement(DeviceSnapshot.serializer(), device).jsonObject
            // Snapshot fields come first, so any snapshot field called name is replaced by this
            // one. A 70-char name is sent as its first 64 chars.
            return JsonObject(snapshot + ("name" to JsonPrimitive(name.take(64))))
        }
    }
}
