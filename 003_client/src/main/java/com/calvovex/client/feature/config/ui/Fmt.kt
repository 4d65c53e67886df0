/*
 * Formats byte counts by repeated division by 1024, and epoch instants as dates and times in
 * Time's zone.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.fixed
import com.calvovex.client.core.util.md
import com.calvovex.client.core.util.text
import kotlin.time.Instant
import kotlinx.datetime.toLocalDateTime

object Fmt {
    private val units = listOf("B", "KB", "MB", "GB", "TB")

    private fun scale(b: Long): Pair<Double, Int> {
        var v = b.toDouble()
        var u = 0
        // Stops at TB, so huge values stay above 1024 TB; e.g. 1536 gives 1.5 with index 1 (KB).
        while (v >= 1024 && u < units.lastIndex) { v /= 1024; u++ }
        return v to u
    }
    private fun num(v: Double): String =
        (if (v >= 1000) v.fixed(0) else v.fixed(1)).removeSuffix(".0")

    fun bytes(b: Long): String { val (v, u) = scale(b.coerceAtLeast(0)); return "${num(v)} ${units[u]}" }
    /** 已用 / 总量:同一单位共用一个尺度("1 / 9 GB"),跨单位降级各自成词("11.5 GB / 1 TB") */
    fun usedOfTotal(used: Long, total: Long): String {
        val (uv, uu) = scale(used.coerceAtLeast(0))
        val (tv, tu) = scale(total.coerceAtLeast(0))
        // Negative inputs count as zero; mixed units fall back to two full bytes() strings.
        return if (uu == tu) "${num(uv)} / ${num(tv)} ${units[tu]}" else "${bytes(used)} / ${bytes(total)}"
    }
    /**
     * Takes epoch seconds, unlike the millisecond helpers below.
     */
    fun dateOfSeconds(sec: Long): String = Instant.fromEpochSeconds(sec).toLocalDateTime(Time.zone).date.text()

    fun full(ms: Long) = Time.fullMs(ms)
    fun md(ms: Long) = Instant.fromEpochMilliseconds(ms).toLocalDateTime(Time.zone).md()
    fun hm(ms: Long) = Time.hmMs(ms)
}
