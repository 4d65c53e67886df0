/*
 * Keeps a map of live non-VPN networks keyed by id and picks the highest-scoring one as current.
 * Callers report events through seen, lost and linkChanged, and each returns a Decision saying
 * whether networkId was re-minted and what online now is. A new id is minted when the choice moves
 * to a different network, or when the current network drops an address. Only networkId and online
 * are volatile; the maps carry no locking.
 */
package com.calvovex.client.diagnostics.collect

/**
 * Best-usable-network policy: tracks live physical networks, picks the
 * best-scoring one and mints a new network id when the choice switches.
 */
class PhysicalNetworkTracker(
    private val bestOnly: Boolean,
    online: Boolean = false,
    private val newId: () -> String,
) {
    /**
     * Ranks are added to the score, so they only break ties between networks with equal internet
     * and validated flags.
     */
    companion object {
        const val OTHER = 0
        const val CELLULAR = 1
        const val WIFI = 2
        const val ETHERNET = 3
    }

    data class Net(
        val vpn: Boolean = false,
        val internet: Boolean = true,
        val validated: Boolean = true,
        val rank: Int = OTHER,
    )

    data class Decision(val switched: Boolean, val online: Boolean)

    @Volatile
    var networkId: String = newId()
        private set

    @Volatile
    var online: Boolean = online
        private set

    private val live = LinkedHashMap<String, Net>()
    private val addresses = HashMap<String, Set<String>>()
    private var current: String? = null
    private var last: String? = null

    fun seen(id: String, net: Net): Decision {
        // VPNs never enter live; a VPN id that is already live is dropped as if lost, with
        // othersOnline false.
        if (net.vpn) {
            return if (live.containsKey(id)) lost(id, othersOnline = false) else unchanged()
        }
        // In bestOnly mode each report replaces all others, so the newest network is the only
        // candidate.
        if (bestOnly) live.clear()
        live[id] = net
        return pick(othersOnline = false)
    }

    fun lost(id: String, othersOnline: Boolean): Decision {
        addresses.remove(id)
        if (live.remove(id) == null) return unchanged()
        return pick(othersOnline)
    }

    fun linkChanged(id: String, addrs: Set<String>): Decision {
        if (addrs.isEmpty()) return unchanged()
        val previous = addresses.put(id, addrs)
        // Pure address additions, or a first address set, keep the id.
        if (id != current || previous == null || addrs.containsAll(previous)) return unchanged()
        networkId = newId()
        return Decision(switched = true, online = online)
    }

    val currentId: String? get() = current

    val validated: Boolean
        get() = current?.let(live::get)?.validated == true

    private fun unchanged() = Decision(switched = false, online = online)

    private fun pick(othersOnline: Boolean): Decision {
        val best = live.values.maxOfOrNull(::score)
        // Keep the current network while it ties the best score; otherwise take the latest best one.
        val chosen = best?.let { top ->
            current?.takeIf { live[it]?.let(::score) == top }
                ?: live.entries.last { score(it.value) == top }.key
        }
        // last survives losing every network, so neither the very first pick nor regaining the
        // same network after a gap mints a new id.
        val moved = chosen != null && last != null && chosen != last
        chosen?.let { last = it }
        current = chosen
        if (moved) networkId = newId()
        // With nothing live, online comes from the caller's othersOnline.
        online = if (live.isEmpty()) othersOnline else live.values.any { it.internet }
        return Decision(moved, online)
    }

    /**
     * For example, validated Wi-Fi with internet scores 100+10+2=112, beating unvalidated Ethernet
     * with internet at 103.
     */
    private fun score(n: Net): Int =
        (if (n.internet) 100 else 0) + (if (n.validated) 10 else 0) + n.rank
}
