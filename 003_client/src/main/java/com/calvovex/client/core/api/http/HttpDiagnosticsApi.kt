/*
 * Implements the diagnostics API over HTTP. Each public method encodes its model with diagJson,
 * sends it through the injected Http, and then passes the response through two helpers. call turns
 * contract ApiException failures into DiagHttpException. data unwraps an optional "data" envelope
 * and decodes the payload, also reporting parse failures as DiagHttpException.
 */
package com.calvovex.client.core.api.http

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ErrorKey
import com.calvovex.client.core.api.contract.contractRequestJson
import com.calvovex.client.diagnostics.api.DiagHttpException
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.model.CrashBatch
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.Report
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.Screenshot
import com.calvovex.client.diagnostics.model.TelemetryBatch
import com.calvovex.client.diagnostics.model.TelemetryResult
import com.calvovex.client.diagnostics.model.diagJson
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** [DiagnosticsApi] 以 HTTP 实现，经 [Http] 发送请求。 */
class HttpDiagnosticsApi(private val http: Http) : DiagnosticsApi {

    /**
     * The response body is ignored here, so only failures, raised through call, reach the caller.
     */
    override suspend fun putCurrentDevice(device: DeviceSnapshot, name: String) {
        val body = DiagnosticsApi.registration(device, name)
        call { http.call("PUT", "/devices/current", json = diagJson.encodeToString(JsonObject.serializer(), body)) }
    }

    /**
     * The telemetry and crash batch uploads pass repeatable = true; the report upload and the
     * device update do not.
     */
    override suspend fun uploadRecords(batch: TelemetryBatch): TelemetryResult =
        data(
            call { http.call("POST", "/telemetry/records", json = diagJson.encodeToString(TelemetryBatch.serializer(), batch), repeatable = true) },
            TelemetryResult.serializer(),
        )

    override suspend fun uploadCrashes(batch: CrashBatch): TelemetryResult =
        data(
            call { http.call("POST", "/telemetry/crashes", json = diagJson.encodeToString(CrashBatch.serializer(), batch), repeatable = true) },
            TelemetryResult.serializer(),
        )

    override suspend fun uploadReport(serviceId: Long, report: ReportUpload, screenshots: List<Screenshot>): ReportReceipt {
        // Parts are built in order: the JSON "report" field comes first, then one "screenshots[]"
        // file part per screenshot in list order. An empty screenshot list sends only the report
        // field.
        val parts = buildList {
            add(Part.Field("report", diagJson.encodeToString(ReportUpload.serializer(), report), "application/json"))
            screenshots.forEach { add(Part.File("screenshots[]", ImagePart(it.name, it.mime, it.bytes))) }
        }
        // Idempotency-Key 走请求头（非 multipart 字段）
        val headers = mapOf("Idempotency-Key" to report.clientReportId)
        return data(call { http.call("POST", "/services/$serviceId/reports", parts = parts, headers = headers) }, ReportReceipt.serializer())
    }

    override suspend fun report(reportNo: String): Report =
        data(call { http.call("GET", "/reports/$reportNo") }, Report.serializer())

    /** 把契约 ApiException 映射成 [DiagHttpException]。 */
    private suspend fun call(block: suspend () -> HttpResponse): HttpResponse = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        // The error key is null when there is no body or when the key is ErrorKey.Unknown.
        // Otherwise it is the key's serialized string form. retryAfterSec is widened to Long.
        throw DiagHttpException(
            e.status,
            e.code,
            e.body?.error?.takeIf { it != ErrorKey.Unknown }?.let { contractRequestJson.encodeToJsonElement(ErrorKey.serializer(), it).jsonPrimitive.content },
            e.message,
            e.body?.retryAfterSec?.toLong(),
            e.body?.limitBytes,
        )
    }

    /** 取信封 `data`（无 data 则整体解码），解析失败抛 [DiagHttpException]。 */
    private fun <T> data(res: HttpResponse, serializer: KSerializer<T>): T = try {
        val root = diagJson.parseToJsonElement(res.text)
        // For example, {"data":{...}} decodes the inner object. A non-object root such as an
        // array, or an object without "data", is decoded whole.
        val node = (root as? JsonObject)?.get("data") ?: root
        diagJson.decodeFromJsonElement(serializer, node)
    } catch (e: IllegalArgumentException) {
        val err = http.serverError(res.status, e)
        throw DiagHttpException(res.status, err.code, null, err.message)
    }
}
