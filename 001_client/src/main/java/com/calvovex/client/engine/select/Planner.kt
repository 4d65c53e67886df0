/*
 * Builds an ordered list of connection candidates and a list of skipped combos from a profile and
 * the current network context. The first rule that matches the country and ASN can reorder
 * transports and entries and disable some of them. Each remaining entry expands into one candidate
 * per usable transport for every address, in the policy's family order. Candidates are then
 * grouped by network, and a recently remembered combo moves to the front.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.profile.ProfileEntry
import com.calvovex.client.engine.profile.ProfileTransport

/**
 * Orders candidate (entry, transport, address) combos for connection attempts,
 * per the Profile's selection policy + per-network rules + the remembered successful combo.
 * Pure (no Android/IO). Disabled, too-new-for-core or unsupported transports -> Skipped
 * (with the entry's first address), never candidates; IPv6 addresses while IPv6 is
 * unavailable -> Skipped with IPV6_UNAVAILABLE.
 */
object Planner {

    fun plan(profile: ConnectProfile, ctx: PlanContext): Plan {
        val sel = profile.selection
        // Only the first matching rule applies. With no match, the orders and disabled sets are
        // null or empty, so the profile's own order is kept.
        val rule = sel.rules.firstOrNull { it.matches(ctx.country, ctx.asn) }

        val transports = profile.transports.orderedBy(rule?.transportOrder) { it.id }
        val entries = profile.entries.orderedBy(rule?.entryOrder) { it.id }
        val disabledT = rule?.disabledTransports.orEmpty().toSet()
        val disabledE = rule?.disabledEntries.orEmpty().toSet()

        val skipped = mutableListOf<Skipped>()
        fun nearest(e: ProfileEntry?): Pair<String?, IpFamily> {
            // Takes the first IPv4 address, else the first IPv6. A null entry gives (null, V4)
            // because familyOf treats null as IPv4.
            val a = e?.ipv4?.firstOrNull() ?: e?.ipv6?.firstOrNull()
            return a to familyOf(a)
        }

        val usable = mutableListOf<ProfileTransport>()
        for (t in transports) {
            // The checks run in order, so a transport that is both disabled and unsupported is
            // recorded only as DISABLED.
            val reason = when {
                t.id in disabledT -> SkipReason.DISABLED
                !CoreSupport.atLeast(ctx.coreVersion, t.minCoreVersion) -> SkipReason.CORE_TOO_OLD
                t.type !in ctx.supportedTypes -> SkipReason.UNSUPPORTED
                else -> null
            }
            if (reason == null) {
                usable.add(t)
            } else {
                // The skip is charged to the first entry, in rule order, that lists this
                // transport. If no entry lists it, the entry and address are null.
                val e = entries.firstOrNull { t.id in it.transportIds }
                val (addr, fam) = nearest(e)
                skipped.add(Skipped(e, addr, fam, t, reason))
            }
        }

        val sameNet = mutableListOf<Candidate>()
        val elsewhere = mutableListOf<Candidate>()
        for (e in entries) {
            val et = usable.filter { e.transportIds.contains(it.id) }
            // Entries with no usable transport produce neither candidates nor skips.
            if (et.isEmpty()) continue
            if (e.id in disabledE) {
                val a = nearest(e); for (t in et) skipped.add(Skipped(e, a.first, a.second, t, SkipReason.DISABLED)); continue
            }
            for (addr in addresses(e, sel.ipFamily)) {
                val a = addr.address; val fam = addr.family
                if (fam == IpFamily.V6 && !ctx.ipv6Ok) {
                    for (t in et) skipped.add(Skipped(e, a, fam, t, SkipReason.IPV6_UNAVAILABLE))
                    continue
                }
                val cands = et.map { Candidate(e, a, fam, it, tagOf(e, it, fam, addr.index)) }
                // Candidates that share the first transport's network stay in sameNet. Without
                // fallbackOtherNetwork, the others are deferred until after every sameNet
                // candidate.
                val primaryNet = cands.first().network
                val ok = cands.filter { it.network == primaryNet }
                val other = cands.filter { it.network != primaryNet }
                if (sel.fallbackOtherNetwork) sameNet.addAll(ok + other) else { sameNet.addAll(ok); elsewhere.addAll(other) }
            }
        }
        var out: List<Candidate> = sameNet + elsewhere

        ctx.remembered?.let { r ->
            if (sel.rememberSuccessHours > 0 && ctx.now - r.at <= sel.rememberSuccessHours * 3_600_000L) {
                val hit = out.firstOrNull { it.combo == Combo(r.entryId, r.transportId, r.address) }
                // Only the first matching candidate moves, and the rest keep their order.
                if (hit != null) out = listOf(hit) + out.filterNot { it === hit }
            }
        }
        return Plan(out, skipped, rule)
    }

    private fun <T> List<T>.orderedBy(order: List<String>?, id: (T) -> String): List<T> {
        if (order.isNullOrEmpty()) return this
        val byId = associateBy(id)
        // Unknown ids are dropped and repeats collapse. For example, order [b, x, b] over [a, b,
        // c] gives [b, a, c].
        val head = order.mapNotNull { byId[it] }.distinct()
        return head + filter { it !in head }
    }

    /**
     * The index counts within its own family list, so the first IPv4 and the first IPv6 address
     * both get index 0.
     */
    private data class Addr(val address: String, val family: IpFamily, val index: Int)

    private fun addresses(e: ProfileEntry, policy: String): List<Addr> {
        val v4 = e.ipv4.mapIndexed { i, a -> Addr(a, IpFamily.V4, i) }
        val v6 = e.ipv6.mapIndexed { i, a -> Addr(a, IpFamily.V6, i) }
        return when (policy) {
            "ipv4_only" -> v4
            "prefer_ipv6" -> v6 + v4
            else -> v4 + v6                                      // any other policy -> IPv4-first
        }
    }

    private fun familyOf(addr: String?): IpFamily =
        if (addr != null && addr.contains(':')) IpFamily.V6 else IpFamily.V4

    /**
     * Replaces every character outside letters, digits, underscore, dot and hyphen, so "de 1"
     * becomes "de_1".
     */
    private fun safe(s: String) = s.replace(Regex("[^A-Za-z0-9_.-]"), "_")
    /**
     * Example: entry "de 1", transport "tcp", IPv6, index 0 gives "de_1-tcp-ip6-0".
     */
    fun tagOf(e: ProfileEntry, t: ProfileTransport, fam: IpFamily, idx: Int): String =
        "${safe(e.id)}-${safe(t.id)}-${if (fam == IpFamily.V4) "ip4" else "ip6"}-$idx"
}
