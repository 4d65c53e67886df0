/*
 * Stands in for the diagnostics server. Each call first waits a random latency and checks the
 * offline and upload-failure toggles in net, then applies the server's size and hourly rate
 * limits, and stores what it accepts so later calls can see it. One lock guards all maps, sets and
 * time queues, and state flows expose received counts and the last device. Rejections are built by
 * error from bundled JSON bodies read through source.
 */
package com.calvovex.client.diagnostics.api

import com.calvovex.client.diagnostics.model.CrashBatch
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.Report
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.Screenshot
import com.calvovex.client.diagnostics.model.ServerSeen
import com.calvovex.client.diagnostics.model.TelemetryBatch
import com.calvovex.client.diagnostics.model.TelemetryRecord
import com.calvovex.client.diagnostics.model.TelemetryResult
import com.calvovex.client.diagnostics.model.diagJson
import com.calvovex.client.diagnostics.util.Iso
import com.calvovex.client.diagnostics.util.Sizes
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Fake backend. Serves the bundled preset JSON bodies and stores every upload so follow-up GETs
 * return it. Simulated latency (with random jitter), the going-offline toggle and the send-failure
 * toggle are checked first; then batches too big or too fast are rejected like the real server would.
 */
class MockDiagnosticsApi(
    private val source: JsonSource,
    private val online: () -> Boolean = { true },
    private val failUploads: () -> Boolean = { false },
    private val serviceName: (Long) -> String? = { null },
    private val clock: Clock = Clock.System,
    private val zone: TimeZone = TimeZone.currentSystemDefault(),
    private val simulateLatency: Boolean = true,
    /** report numbers already on this phone; these are never handed out again. */
    private val taken: () -> Set<String> = { emptySet() },
) : DiagnosticsApi {

    // Guards every collection and seq below; net suspends and is always called outside these
    // blocks.
    private val lock = Any()
    private val reports = LinkedHashMap<String, Report>()
    // Maps clientReportId to the report number it created, so a repeated upload returns the first
    // receipt instead of creating a new report.
    private val byClientId = mutableMapOf<String, String>()      // idempotent retries
    // Accepted ids; a set add returning false marks a duplicate, so a record or crash is counted
    // once.
    private val seenRecordIds = mutableSetOf<String>()
    private val seenCrashIds = mutableSetOf<String>()
    // Epoch-millisecond times of accepted uploads in arrival order, pruned from the front once
    // older than HOUR, giving a sliding one-hour window.
    private val reportTimes = ArrayDeque<Long>()
    private val recordTimes = ArrayDeque<Long>()
    // Index into TAILS that only grows, so each nextNumber call starts past candidates already
    // tried.
    private var seq = 0

    // Running totals of newly accepted records and crashes; duplicates are not added.
    private val _recordsReceived = MutableStateFlow(0); val recordsReceived = _recordsReceived.asStateFlow()
    private val _crashesReceived = MutableStateFlow(0); val crashesReceived = _crashesReceived.asStateFlow()
    private val _lastDevice = MutableStateFlow<DeviceSnapshot?>(null); val lastDevice = _lastDevice.asStateFlow()

    /** the most recent records (up to 200) the server is “holding”. */
    val received = ArrayDeque<TelemetryRecord>()

    // ---- telemetry ---------------------------------------------------------

    override suspend fun putCurrentDevice(device: DeviceSnapshot, name: String) {
        // Only the latest snapshot is kept; name is not stored.
        net(120, 300, upload = true)
        _lastDevice.value = device
    }

    override suspend fun uploadRecords(batch: TelemetryBatch): TelemetryResult {
        net(150, 350, upload = true)
        val bytes = diagJson.encodeToString(TelemetryBatch.serializer(), batch).encodeToByteArray().size
        // Size is measured on the serialized batch, so a 40-record batch over 524288 bytes still
        // gets 413.
        if (batch.records.size > 50 || bytes > 512 * 1024) throw error("telemetry.records.413-too-large.json", 413)
        val now = clock.now().toEpochMilliseconds()
        synchronized(lock) {
            while (recordTimes.isNotEmpty() && now - recordTimes.first() > HOUR) recordTimes.removeFirst()
            // The whole incoming batch counts toward the limit: 100 in the window plus a 30-record
            // batch gives 130, a 429, and nothing stored.
            if (recordTimes.size + batch.records.size > 120) throw error("telemetry.records.429.json", 429)
            // The add inside filter keeps only the first appearance of each id, including repeats
            // within one batch, and records the ids as it goes.
            val fresh = batch.records.filter { seenRecordIds.add(it.id) }
            repeat(fresh.size) { recordTimes.addLast(now) }
            fresh.forEach {
                received.addLast(it)
                // Caps received at its newest 200 entries.
                if (received.size > 200) received.removeFirst()
            }
            _recordsReceived.value += fresh.size
            // Sending 10 records, 3 of them seen before, gives TelemetryResult(7, duplicates = 3).
            return TelemetryResult(fresh.size, duplicates = batch.records.size - fresh.size)
        }
    }

    override suspend fun uploadCrashes(batch: CrashBatch): TelemetryResult {
        net(150, 300, upload = true)
        // One stack over 65536 characters rejects the whole batch, as do more than five crashes.
        if (batch.crashes.size > 5 || batch.crashes.any { it.stack.length > 64 * 1024 }) {
            throw error("telemetry.crashes.413-too-large.json", 413)
        }
        synchronized(lock) {
            val fresh = batch.crashes.count { seenCrashIds.add(it.id) }
            _crashesReceived.value += fresh
            return TelemetryResult(fresh, duplicates = batch.crashes.size - fresh)
        }
    }

    // ---- reports -----------------------------------------------------------

    override suspend fun uploadReport(
        serviceId: Long, report: ReportUpload, screenshots: List<Screenshot>,
    ): ReportReceipt {
        net(700, 1200, upload = true)
        synchronized(lock) {                                     // retry with the same clientReportId
            // This check comes before the size and rate limits, so retrying a stored report
            // returns its receipt even when the hour's quota is used up.
            byClientId[report.clientReportId]?.let { reports[it]?.let { r -> return r.receipt } }
        }
        val jsonBytes = diagJson.encodeToString(ReportUpload.serializer(), report).encodeToByteArray()
        // Limits are a JSON body up to 1 MiB and at most eight screenshots of up to 8 MiB each;
        // only the JSON size is recorded on the report.
        if (jsonBytes.size > 1024 * 1024 || screenshots.size > 8
            || screenshots.any { it.bytes.size > 8 * 1024 * 1024 }
        ) throw error("reports.post.413-too-large.json", 413)
        val now = clock.now().toEpochMilliseconds()
        synchronized(lock) {
            while (reportTimes.isNotEmpty() && now - reportTimes.first() > HOUR) reportTimes.removeFirst()
            // Ten reports per sliding hour; an eleventh inside the window gets 429 and its time is
            // not recorded.
            if (reportTimes.size >= 10) throw error("reports.post.429-rate-limited.json", 429)
            reportTimes.addLast(now)
        }

        val created = clock.now()
        // nextNumber reads reports and advances seq, so it runs under the lock.
        val no = synchronized(lock) { nextNumber() }
        // Expiry is 90 days after creation; serviceName falls back to "#" plus the id when the
        // lookup gives null.
        val r = Report(
            reportNo = no,
            createdAt = Iso.format(created, zone),
            createdDisplay = Iso.display(created, zone),
            serviceId = serviceId,
            serviceName = serviceName(serviceId) ?: "#$serviceId",
            sizeBytes = jsonBytes.size.toLong(),
            sizeDisplay = Sizes.display(jsonBytes.size.toLong()),
            screenshotCount = screenshots.size,
            summary = report.summary,
            summaryShort = report.summaryShort,
            expiresAt = Iso.format(created + 90.toDuration(DurationUnit.DAYS), zone),
            expiresDisplay = Iso.display(created + 90.toDuration(DurationUnit.DAYS), zone),
            content = report,
            serverSeen = ServerSeen(
                ip = "198.51.100.77",
                countryCode = "CN", region = "广东", city = "广州", isp = "中国电信", asn = 4134,
                basis = "same_network",
            ),
        )
        synchronized(lock) {
            // Storing the report in both maps lets report() find it by number and lets a retry
            // find it by clientReportId.
            reports[no] = r
            byClientId[report.clientReportId] = no
        }
        return r.receipt
    }

    override suspend fun report(reportNo: String): Report {
        net(200, 500, upload = false)
        // Stored reports take precedence over bundled presets.
        synchronized(lock) { reports[reportNo] }?.let { return it }
        // not something we’ve been sent — show a bundled preset if it exists (unknown numbers 404)
        runCatching {
            // A preset wraps the report in a data field, which is re-serialized and decoded as
            // Report; any read or parse failure falls through to 404.
            diagJson.decodeFromString(
                Report.serializer(),
                diagJson.parseToJsonElement(source.read("reports.$reportNo.200.json")).jsonObject["data"].toString(),
            )
        }.getOrNull()?.let { preset ->
            synchronized(lock) { reports[reportNo] = preset }
            // The preset is cached in reports, so nextNumber will not issue that number.
            return preset
        }
        throw error("reports.404.json", 404)
    }

    /** summary_short of a given report, falling back to its summary (null if unknown). */
    fun summaryShort(reportNo: String): String? =
        synchronized(lock) { reports[reportNo] }?.let { it.summaryShort ?: it.summary }
            ?: runCatching {
                // Reads summary_short straight from the preset JSON; a missing file gives null
                // through runCatching, and a missing field gives null through the safe calls.
                diagJson.parseToJsonElement(source.read("reports.$reportNo.200.json"))
                    .jsonObject["data"]?.jsonObject?.get("summary_short")?.jsonPrimitive?.content
            }.getOrNull()

    // ---- helpers -----------------------------------------------------------

    private fun nextNumber(): String {
        // The date part follows the current day in zone, while seq keeps counting across days.
        val date = Iso.compactDate(clock.now(), zone)
        // numbers already on this phone, stored reports and bundled presets are all skipped
        val onDisk = runCatching { taken() }.getOrDefault(emptySet())
        while (true) {
            // seq 0 to 7 give the plain tails. From seq 8 on, the round number replaces the last
            // two characters: seq 9 gives 4M01 and seq 17 gives 4M02.
            val tail = TAILS[seq % TAILS.size]
            val round = seq / TAILS.size
            seq++
            val suffix = if (round == 0) tail else tail.take(2) + (round % 100).toString().padStart(2, '0')
            val candidate = "R-$date-$suffix"
            // A candidate is used only if it is not stored, not on the phone and has no readable
            // preset. Suffixes repeat every 100 rounds, and these same checks skip the repeats.
            if (candidate !in reports && candidate !in onDisk
                && runCatching { source.read("reports.$candidate.200.json") }.isFailure
            ) return candidate
        }
    }

    private suspend fun net(minMs: Long, maxMs: Long, upload: Boolean = true) {
        // The latency comes before the checks, so even an offline failure takes time.
        if (simulateLatency) delay((minMs..maxMs).random())
        // Status 0 with no code marks a missing connection, kept apart from every HTTP status.
        if (!online()) throw DiagHttpException(0, null, null, "网络不通")
        // Reads pass upload = false, so they ignore the failure toggle and fail only when offline.
        if (upload && failUploads()) {
            throw DiagHttpException(503, "NM-1000", "unavailable", "网站暂时收不了，过一会再试")
        }
    }

    private fun error(file: String, status: Int): DiagHttpException {
        // A missing or unparseable preset becomes an empty object, so every field is null and the
        // message falls back to one containing the status.
        val o = runCatching { diagJson.parseToJsonElement(source.read(file)).jsonObject }
            .getOrDefault(JsonObject(emptyMap()))
        return DiagHttpException(
            status = status,
            code = o["code"]?.jsonPrimitive?.content,
            error = o["error"]?.jsonPrimitive?.content,
            message = o["message"]?.jsonPrimitive?.content ?: "出错了（$status）",
            retryAfterSec = o["retry_after_sec"]?.jsonPrimitive?.longOrNull,
            limitBytes = o["limit_bytes"]?.jsonPrimitive?.longOrNull,
        )
    }

    private companion object {
        /**
         * One hour in milliseconds, the width of both rate-limit windows.
         */
        const val HOUR = 3_600_000L
        val TAILS = listOf("9QH2", "4MZ8", "C2VD", "X7PL", "5RJN", "H3TW", "M8KD", "Q4ZP")
    }
}
