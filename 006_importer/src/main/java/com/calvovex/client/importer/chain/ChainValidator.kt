package com.calvovex.client.importer.chain

import com.calvovex.client.importer.model.UdpSupport
import com.calvovex.client.importer.text.Hosts

/**
 * Проверка цепочки хопов.
 * Чистая логика: [validate] собирает список замечаний по цепочке.
 */
object ChainValidator {

    /** Минимум хопов в цепочке. */
    const val MIN_HOPS = 2
    /** Максимум хопов. */
    const val MAX_HOPS = 3

    fun validate(hops: List<ChainHop>): ChainCheck {
        val issues = mutableListOf<ChainIssue>()

        // Both size checks run independently; an empty list yields TooFew(0) and no other issue.
        if (hops.size < MIN_HOPS) issues += ChainIssue.TooFew(hops.size)
        if (hops.size > MAX_HOPS) issues += ChainIssue.TooMany(hops.size)

        // Дубли по id.
        val firstSeen = mutableMapOf<Any, Int>()
        hops.forEachIndexed { i, h ->
            val previous = firstSeen[h.id]
            // Only the first index is stored, so ids a, b, a, a give Duplicate(0, 2) and
            // Duplicate(0, 3).
            if (previous == null) firstSeen[h.id] = i
            if (previous != null) issues += ChainIssue.Duplicate(h.name, previous, i)
        }

        // Стыки между соседями.
        for (i in 1 until hops.size) {
            val prev = hops[i - 1]
            val next = hops[i]

            // The previous hop's UDP support decides the issue, and YES adds nothing.
            if (next.needsUdpCarrier) {
                when (prev.udp) {
                    UdpSupport.NO -> issues += ChainIssue.UdpBlocked(
                        prev = i - 1, prevName = prev.name, prevLabel = prev.protocolLabel,
                        next = i, nextName = next.name, nextLabel = next.protocolLabel,
                    )
                    UdpSupport.UNKNOWN -> issues += ChainIssue.UdpUntested(
                        prev = i - 1, prevName = prev.name,
                        next = i, nextName = next.name, nextLabel = next.protocolLabel,
                    )
                    UdpSupport.YES -> Unit // подтверждено — молчим
                }
            }

            // prevAddress stays null when the previous server is a hostname rather than an IP.
            if (next.isCalvoVex && next.whitelistEnabled) {
                issues += ChainIssue.Whitelist(
                    hop = i,
                    hopName = next.name,
                    prevName = prev.name,
                    prevAddress = prev.server.takeIf { Hosts.isIp(it) },
                )
            }
        }

        // Выходной узел без UDP.
        hops.lastOrNull()?.let { exit ->
            if (hops.size >= 2 && exit.udp == UdpSupport.NO) {
                // This is reached only with two or more hops, so a single hop never gets this
                // issue.
                issues += ChainIssue.ExitNoUdp(exit.name, exit.protocolLabel)
            }
        }

        return ChainCheck(issues)
    }

    /** Имя по умолчанию: «вход → … → выход». */
    fun defaultName(hops: List<ChainHop>): String =
        hops.joinToString(" → ") { it.name }

    /**
     * Поэтапные дельты из накопительных RTT (ms): seg[0] = RTT_0, seg[i] = RTT_i − RTT_(i−1).
     * null в результате = «нет данных» (текущий или предыдущий RTT отсутствует);
     * отрицательная дельта приводится к 0.
     */
    fun increments(cumulativeMs: List<Int?>): List<Int?> =
        cumulativeMs.mapIndexed { i, cur ->
            when {
                cur == null -> null
                // For example, [40, 90, null, 150] gives [40, 50, null, null], and [50, 30] gives
                // [50, 0].
                i == 0 -> cur
                else -> cumulativeMs[i - 1]?.let { (cur - it).coerceAtLeast(0) }
            }
        }
}
