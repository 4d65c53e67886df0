package com.calvovex.client.diagnostics.report

import com.calvovex.client.diagnostics.model.CoreLog
import com.calvovex.client.diagnostics.model.CoreLogLine
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.diagnostics.model.diagJson
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import com.calvovex.client.diagnostics.util.Ids
import kotlin.time.Instant

/**
 * Сборка итогового [ReportUpload]: финальный вывод (`summary` + `short`), ограничения на описание,
 * недавние подключения, скриншоты и лог (до [MAX_LOG_LINES] строк), общий предел ~1 МБ по
 * сериализованному размеру (урезка: половина лога → лог целиком → недавние подключения).
 */
object ReportAssembler {
    const val MAX_BYTES = 1_048_576
    const val MAX_LOG_LINES = 2000
    const val MAX_DESCRIPTION = 2_000
    const val MAX_RECENT = 50
    const val MAX_SCREENSHOTS = 8

    /** Проставляет финальные summary/short и ужимает отчёт до [MAX_BYTES]. */
    fun finish(
        draft: ReportUpload,
        texts: DiagTexts,
        entryNames: Map<Int, String> = emptyMap(),
        lineNumbers: Map<String, Int> = emptyMap()
    ): ReportUpload {
        // The description is trimmed before the cap, and a blank description becomes null.
        val desc = draft.description?.trim()?.take(MAX_DESCRIPTION)?.ifEmpty { null }
        val recent = draft.recentConnects.take(MAX_RECENT)
        // A negative count becomes 0.
        val screenshots = draft.screenshotCount.coerceIn(0, MAX_SCREENSHOTS)
        // оставляем последние MAX_LOG_LINES строк лога
        val capped = draft.coreLog?.let { cl ->
            if (cl.lines.size <= MAX_LOG_LINES) cl
            else cl.copy(lines = cl.lines.takeLast(MAX_LOG_LINES), truncated = true)
        }
        var r = draft.copy(coreLog = capped, recentConnects = recent, description = desc, screenshotCount = screenshots)
        // The summary and short text are built once, from the capped report. Trimming below does
        // not rebuild them.
        val c = Conclusion.of(r, texts, entryNames, lineNumbers)
        r = r.copy(summary = c.summary, summaryShort = c.short)
        // Each pass serializes the whole report again. The log is halved while it has more than 50
        // lines, for example 2000, 1000, 500, 250, 125, 62, 31. Then the log is dropped, and then
        // recent connects are cut to 10. If the report is still too big, it is returned above
        // MAX_BYTES.
        while (sizeOf(r) > MAX_BYTES) {
            val l = r.coreLog
            r = when {
                l != null && l.lines.size > 50 ->
                    r.copy(coreLog = l.copy(lines = l.lines.takeLast(l.lines.size / 2), truncated = true))
                l != null -> r.copy(coreLog = null)
                r.recentConnects.size > 10 -> r.copy(recentConnects = r.recentConnects.take(10))
                else -> break
            }
        }
        return r
    }

    /**
     * Отчёт для заявки: к базовому черновику применяется [finish] с полями заявки — новый clientReportId,
     * trigger "ticket", createdAt, описание, число скриншотов и, если передан, тест сайта.
     */
    fun forTicket(
        base: ReportUpload,
        description: String?,
        screenshotCount: Int,
        siteTest: SiteTest?,
        createdAt: String,
        texts: DiagTexts,
        newId: String = Ids.uuid(),
        entryNames: Map<Int, String> = emptyMap(),
        lineNumbers: Map<String, Int> = emptyMap()
    ): ReportUpload = finish(
        base.copy(
            clientReportId = newId,
            trigger = "ticket",
            createdAt = createdAt,
            siteTest = siteTest ?: base.siteTest,
            description = description,
            screenshotCount = screenshotCount
        ),
        texts, entryNames, lineNumbers
    )

    /** Строки warn/error, очищенные LogSanitizer с разрешёнными значениями. */
    fun coreLog(lines: List<CoreLogLine>, now: Instant, from: Instant, allowed: Set<String>, format: (Instant) -> String): CoreLog {
        // Lines of any other kind are dropped before the count is checked against MAX_LOG_LINES.
        val kept = lines.filter { it.kind == "warn" || it.kind == "error" }
            .map { it.copy(message = LogSanitizer.clean(it.message, allowed)) }
        // The truncated flag counts only warn and error lines. finish may set it again.
        return CoreLog(from = format(from), to = format(now), truncated = kept.size > MAX_LOG_LINES, lines = kept.takeLast(MAX_LOG_LINES))
    }

    /** Размер сериализованного отчёта в байтах UTF-8. */
    fun sizeOf(r: ReportUpload): Int = diagJson.encodeToString(ReportUpload.serializer(), r).encodeToByteArray().size
}
