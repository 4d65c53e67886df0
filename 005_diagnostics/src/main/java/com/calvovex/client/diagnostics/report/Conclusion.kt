/*
 * Builds a diagnostic conclusion from a ReportUpload: a summary sentence plus a short label, both
 * worded through DiagTexts. of reduces IPv4 attempts to a Grid of entry × line reachability, then
 * names the dead entries and the lines that fail on every live entry. It then appends a switch
 * notice, an IPv6 note and a tail judged by handshake and exit, and builds the short label.
 * withSite folds in the tunnel site test last. Two early returns cover an empty report and a
 * failed service-status step, and both still pass through withSite.
 */
package com.calvovex.client.diagnostics.report

import com.calvovex.client.diagnostics.model.AttemptResult
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.diagnostics.model.Step
import com.calvovex.client.diagnostics.model.StepOutcome

/**
 * 把上传载荷翻成结论句与短标签。
 *
 * 结论的层次由一个可达性网格派生（入口 × 线路，是否有 IPv4 尝试成功）：某入口的线路都不通→「入口N不通」；
 * 多条线路时，在所有通的入口上都不通的线路→「线路a、b不通」；所有入口都不通→「入口都不通」。
 *
 * 入口名与线路行号由调用方传入，没传就按 id 里的数字号。
 */
object Conclusion {

    /**
     * @param entryNames 入口号 → 显示名
     * @param lineNumbers 线路 id（形如 `t1`）→ 显示行号；没有的按线路 id 的数字号。
     */
    fun of(
        r: ReportUpload,
        t: DiagTexts,
        entryNames: Map<Int, String> = emptyMap(),
        lineNumbers: Map<String, Int> = emptyMap(),
    ): Text {
        // 没有诊断步骤与尝试：只说网络前缀（和目标网站）
        if (r.steps.isEmpty() && r.attempts.isEmpty()) return withSite(Text(prefix(r.network, t), ""), r.siteTest, usable = false, baseOk = false, t)

        // Explicit lineNumbers win; an id missing from the map falls back to its digits, so "t4"
        // gives 4 unless it is mapped.
        fun lineNo(id: String?): Int? = id?.let { lineNumbers[it] } ?: transportNo(id)

        // Grid.of resolves lines through lineNo, so custom line numbers shape the grid axes and
        // every later comparison.
        val grid = Grid.of(r, ::lineNo)
        val usable = usable(r)

        val serviceStep = r.steps.firstOrNull { it.step == Step.ServiceStatus }
        // A failed service-status step overrides the grid entirely; the site test is then merged
        // as if the connection were not usable.
        if (serviceStep?.result == StepOutcome.Fail) {
            // A blank note is dropped; otherwise it is wrapped in full-width parentheses, so note
            // "503" becomes "（503）".
            val note = serviceStep.note?.takeIf { it.isNotBlank() }?.let { "（$it）" }.orEmpty()
            return withSite(Text(prefix(r.network, t) + t.text(DiagTexts.T.ServiceDown, note), t.text(DiagTexts.T.ShortServiceDown)), r.siteTest, usable = false, baseOk = false, t)
        }

        val sb = StringBuilder(prefix(r.network, t))
        val sentence = mutableListOf<String>()
        // Counts distinct line numbers seen in kept IPv4 attempts, not the lines that were
        // configured.
        val lines = grid.transports.size

        // An entry is bad only if it has at least one failed cell and no successful one; null
        // cells, where every attempt was skipped, count as neither.
        val byEntry = grid.entries.associateWith { e -> grid.transports.none { tr -> grid.cell(e, tr) == true } && grid.transports.any { tr -> grid.cell(e, tr) == false } }
        val aliveEntries = grid.entries.filter { e -> grid.transports.any { tr -> grid.cell(e, tr) == true } }

        // 多条线路时，在所有通的入口上都不通的线路算线路问题
        val partialLines = (if (aliveEntries.isNotEmpty() && lines >= 2)
            grid.transports.filter { tr -> aliveEntries.all { e -> grid.cell(e, tr) == false } } else emptyList())
        val fullLines = grid.transports - partialLines.toSet()
        val badEntries = grid.entries.filter { byEntry[it] == true }
        // Needs at least one definitely failed entry, so a grid holding only skipped cells is not
        // reported as fully blocked.
        val allEntriesDown = grid.entries.isNotEmpty() && aliveEntries.isEmpty() && badEntries.isNotEmpty()

        if (allEntriesDown) {
            sentence += t.text(DiagTexts.T.AllBlocked)
        } else {
            if (badEntries.isNotEmpty()) {
                sentence += if (lines > 1) t.text(DiagTexts.T.EntriesAllLinesDown, names(badEntries, t, entryNames), lines)
                else t.text(DiagTexts.T.EntriesDown, names(badEntries, t, entryNames))
            }
            if (partialLines.isNotEmpty()) {
                sentence += if (badEntries.isNotEmpty())
                    t.text(DiagTexts.T.EntriesPartial, names(aliveEntries, t, entryNames), ranges(partialLines, t), ranges(fullLines, t))
                else
                    t.text(DiagTexts.T.AllPartial, ranges(partialLines, t), ranges(fullLines, t))
            }
        }

        // Entry 0 is the public network and is kept off the grid; its attempts of any IP family
        // are judged here, and Reset takes precedence over a plain failure.
        val publicAtts = r.attempts.filter { entryNo(it.entryId) == 0 }
        if (publicAtts.isNotEmpty() && publicAtts.none { it.result == AttemptResult.Ok }) {
            sentence += if (publicAtts.any { it.result == AttemptResult.Reset }) t.text(DiagTexts.T.PublicReset) else t.text(DiagTexts.T.PublicFailed)
        }

        // 没有发现问题：说都通
        if (sentence.isEmpty() && grid.entries.isNotEmpty()) {
            // With a single line, EntryOk names every grid entry.
            sentence += if (lines > 1) t.text(DiagTexts.T.AllOkMulti) else t.text(DiagTexts.T.EntryOk, names(grid.entries, t, entryNames))
        }

        if (sentence.isNotEmpty()) {
            // Sentences are joined with Sep and closed once with End.
            sb.append(sentence.joinToString(t.text(DiagTexts.T.Sep))).append(t.text(DiagTexts.T.End))
        }
        val inUse = r.inUse
        // The switch notice appears only when some entry or line was reported down but the
        // connection still works, and only for a positive in-use entry number.
        if (inUse != null && usable && !allEntriesDown && (badEntries.isNotEmpty() || partialLines.isNotEmpty())) {
            val inUseEntry = entryNo(inUse.entryId); val inUseLine = lineNo(inUse.transportId)
            if (inUseEntry != null && inUseEntry > 0) {
                // The line number is named only when there is more than one line and the in-use
                // line id resolves.
                sb.append(if (lines > 1 && inUseLine != null) t.text(DiagTexts.T.Switched, entryName(inUseEntry, t, entryNames), inUseLine) else t.text(DiagTexts.T.SwitchedEntry, entryName(inUseEntry, t, entryNames)))
            }
        }
        // Only an explicit false adds the note; a null ipv6Ok adds nothing.
        if (r.network.ipv6Ok == false) sb.append(t.text(DiagTexts.T.Ipv6Down))

        val hs = r.steps.firstOrNull { it.step == Step.Handshake }
        // Branch order matters: a failed handshake is blamed only when some entry was reachable,
        // and the exit check applies only once the connection is usable.
        sb.append(when {
            !usable && aliveEntries.isNotEmpty() && hs?.result == StepOutcome.Fail -> t.text(DiagTexts.T.TailHandshakeBad)
            !usable -> t.text(DiagTexts.T.TailDown)
            r.exit?.matches == false -> t.text(DiagTexts.T.TailExitBad)
            else -> t.text(DiagTexts.T.TailOk)
        })

        // Names what failed for the short label; full blocking gives null here because it has its
        // own label.
        val bad: String? = when {
            allEntriesDown -> null
            badEntries.isNotEmpty() -> names(badEntries, t, entryNames)
            partialLines.isNotEmpty() -> t.text(DiagTexts.T.ShortLine, ranges(partialLines, t))
            else -> null
        }
        val s = when {
            allEntriesDown -> t.text(DiagTexts.T.ShortAllBlocked)
            bad != null && usable -> t.text(DiagTexts.T.ShortRestOk, t.text(DiagTexts.T.ShortDown, bad))
            bad != null -> t.text(DiagTexts.T.ShortDown, bad)
            usable -> t.text(DiagTexts.T.ShortAllOk)
            else -> t.text(DiagTexts.T.ShortCannotConnect)
        }
        // baseOk is true only when the connection works and nothing was flagged, which lets
        // withSite lead with the connected label.
        return withSite(Text(sb.toString(), s), r.siteTest, usable, usable && bad == null, t)
    }

    /** 把目标网站经隧道的测试结果并进结论句与短标签；没有隧道结果时说明没测到。 */
    private fun withSite(base: Text, site: SiteTest?, usable: Boolean, baseOk: Boolean, t: DiagTexts): Text {
        if (site == null) return base
        // Only the first tunnel result is used; results via other routes are ignored.
        val tunnel = site.results.firstOrNull { it.via == "tunnel" }
        val host = site.host
        val (siteSentence, siteShort) = when {
            tunnel == null -> t.text(DiagTexts.T.SiteNotTested, host) to t.text(DiagTexts.T.ShortSiteFailed)
            tunnel.result == "ok" -> t.text(DiagTexts.T.SiteOk, host) to t.text(DiagTexts.T.ShortSiteOk)
            // An http_error without a status falls through to the generic failure branch.
            tunnel.result == "http_error" && tunnel.httpStatus != null ->
                t.text(DiagTexts.T.SiteHttpError, host, tunnel.httpStatus) to t.text(DiagTexts.T.ShortSiteHttp, tunnel.httpStatus)
            else -> t.text(DiagTexts.T.SiteFailed, host, siteReason(tunnel.result, t)) to t.text(DiagTexts.T.ShortSiteFailed)
        }
        // 系统层都通时短标签以「已连通」开头；有基短标签才拼接，否则只用网站短标签。
        val systemHead = if (baseOk && usable) t.text(DiagTexts.T.ShortConnectedOk) else base.short
        // Only the first early return passes an empty short label; the site label is used alone.
        val short = siteShort.takeIf { systemHead.isEmpty() } ?: t.text(DiagTexts.T.ShortJoin, systemHead, siteShort)
        // The site sentence is appended directly after the base summary with no separator.
        return Text(base.summary + siteSentence, short)
    }

    /**
     * Unknown codes, including http_error, map to the generic SiteError text.
     */
    private fun siteReason(result: String, t: DiagTexts): String = when (result) {
        "timeout" -> t.text(DiagTexts.T.SiteTimeout)
        "reset" -> t.text(DiagTexts.T.SiteReset)
        "dns_failed" -> t.text(DiagTexts.T.SiteDnsFailed)
        "tls_failed" -> t.text(DiagTexts.T.SiteTlsFailed)
        "refused" -> t.text(DiagTexts.T.SiteRefused)
        else -> t.text(DiagTexts.T.SiteError)
    }

    /** 走通：握手过了；没有握手步骤时看是否有在用的连接。 */
    fun usable(r: ReportUpload): Boolean = r.steps.find { it.step == Step.Handshake }
        ?.let { it.result == StepOutcome.Pass || it.result == StepOutcome.Warn } ?: (r.inUse != null)

    /** 状况前缀：连接类型与运营商。 */
    private fun prefix(net: NetworkSnapshot, t: DiagTexts): String {
        // Cellular shows the generation uppercased, so "5g" becomes "5G", and falls back to the
        // generic cellular text when no generation is known.
        val netLabel = when (net.type) {
            "wifi" -> t.text(DiagTexts.T.NetWifi)
            "cellular" -> net.cellularGeneration?.uppercase() ?: t.text(DiagTexts.T.NetCellular)
            "ethernet" -> t.text(DiagTexts.T.NetEthernet)
            "none" -> null  // 无网不说网络类型
            else -> t.text(DiagTexts.T.NetOther)
        }
        // 有运营商名时与网络类型合说，否则只用其中有的一个
        val carrier = net.carrier?.name?.takeIf { it.isNotBlank() }
        // Carrier and network type are combined only when both exist; a blank carrier name counts
        // as absent.
        val locWithCarrier = if (carrier != null && netLabel != null) t.text(DiagTexts.T.Where, carrier, netLabel) else carrier ?: netLabel
        return if (locWithCarrier != null) t.text(DiagTexts.T.Prefix, locWithCarrier) else t.text(DiagTexts.T.PrefixPlain)
    }

    /**
     * A configured name that is null or blank falls back to the numbered entry text.
     */
    private fun entryName(n: Int, t: DiagTexts, names: Map<Int, String>): String =
        names[n].takeIf { !it.isNullOrBlank() } ?: t.text(DiagTexts.T.EntryName, n)

    /**
     * Keeps the given order; the grid passes entries already sorted.
     */
    private fun names(list: List<Int>, t: DiagTexts, names: Map<Int, String>): String = list.joinToString(t.text(DiagTexts.T.ListSep)) { entryName(it, t, names) }

    /** 把号码排序，连续的合并成区间，用列表分隔符连接。 */
    fun ranges(list: List<Int>, t: DiagTexts): String {
        // Returns early because the loop below reads s[0].
        if (list.isEmpty()) return ""
        val s = list.sorted()
        val parts = mutableListOf<String>()
        var start = s[0]; var prev = s[0]
        fun flush() {
            // Two adjacent numbers are listed rather than written as a range, so [8, 1, 2, 3, 5,
            // 7] becomes Range(1, 3), "5", then "7" and "8" joined by ListSep.
            parts += if (start == prev) "$start" else if (prev == start + 1) "$start${t.text(DiagTexts.T.ListSep)}$prev" else t.text(DiagTexts.T.Range, start, prev)
        }
        // Duplicates are not merged: [2, 2] yields "2" twice.
        for (x in s.drop(1)) { if (x == prev + 1) prev = x else { flush(); start = x; prev = x } }
        flush()
        return parts.joinToString(t.text(DiagTexts.T.ListSep))
    }

    /**
     * The prefix is optional, so "e3" and "3" both give 3 and non-numeric ids give null; Grid
     * keeps only positive numbers, and 0 marks the public network.
     */
    fun entryNo(id: String?): Int? = id?.removePrefix("e")?.toIntOrNull()
    fun transportNo(id: String?): Int? = id?.removePrefix("t")?.toIntOrNull()

    /** 可达性网格：去重排序的入口与线路号，格子为入口×线路→true 有 IPv4 成功 / false 不通 / null 全部跳过。 */
    private class Grid(val entries: List<Int>, val transports: List<Int>, private val cells: Map<Pair<Int, Int>, Boolean?>) {
        // Returns null both for a pair never attempted and for a pair whose attempts were all
        // skipped.
        fun cell(e: Int, tr: Int): Boolean? = cells[e to tr]

        companion object {
            fun of(r: ReportUpload, lineNo: (String?) -> Int?): Grid {
                // Only IPv4 attempts with a positive entry and a resolvable line enter the grid,
                // so IPv6 results never change reachability.
                val pairs = r.attempts.filter { it.ipFamily == "ipv4" }.mapNotNull { a ->
                    val e = entryNo(a.entryId)?.takeIf { it > 0 } ?: return@mapNotNull null   // 入口 0 是公网，不占入口轴
                    val tr = lineNo(a.transportId) ?: return@mapNotNull null
                    Triple(e, tr, a.result)
                }
                val cells = pairs.groupBy { it.first to it.second }.mapValues { (_, v) ->
                    when {
                        // One success marks the cell reachable even when other attempts on it
                        // failed.
                        v.any { it.third == AttemptResult.Ok } -> true
                        v.all { it.third == AttemptResult.Skipped } -> null   // 全部跳过：未测，不当不通
                        else -> false
                    }
                }
                // Axes hold only numbers seen in kept attempts, deduplicated and sorted.
                return Grid(pairs.map { it.first }.distinct().sorted(), pairs.map { it.second }.distinct().sorted(), cells)
            }
        }
    }

    /**
     * summary holds the full sentence, and short holds the compact label that withSite joins with
     * the site result.
     */
    data class Text(val summary: String, val short: String)
}
