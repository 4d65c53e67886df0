package com.calvovex.client.desktop.diag

import com.calvovex.client.core.diag.BasicCollector
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.platform.PlatformHost
import java.net.InetAddress

/**
 * JVM desktop [Collector].
 *
 * Delegates device data and clock skew to [BasicCollector], reads the
 * connection type, IPv6 support and DNS servers from [DesktopNetProbe], and
 * caches DNS check results per expected content and network.
 */
class DesktopCollector(
    private val host: PlatformHost,
    private val probe: DesktopNetProbe,
    private val resolve: (String) -> List<InetAddress> = { InetAddress.getAllByName(it).toList() },
    private val resolveTimeoutMs: Long = 3_000,
) : Collector {

    private val basic = BasicCollector(host)

    // Single entry holding the check time in ms, the key and the results; a new key overwrites it.
    @Volatile private var dnsCache: Triple<Long, String, List<DnsCheck>>? = null

    override var clockSkewMs: Long?
        get() = basic.clockSkewMs
        set(value) { basic.clockSkewMs = value }

    override fun device(): DeviceSnapshot = basic.device()

    override fun network(): NetworkSnapshot {
        // Connectivity comes from the host's online check; when offline the
        // connection type is "none" and no IPv6 flag is reported.
        val online = host.network.currentOnline()
        // DNS servers are still reported when offline.
        val n = probe.read()
        return NetworkSnapshot(
            networkId = host.network.networkId,
            connectionType = if (!online) "none" else n.type,
            hasIpv6 = if (online) n.hasIpv6 else null,
            dnsConfig = n.dnsServers,
        )
    }

    override suspend fun dnsCheck(expected: Map<String, List<String>>): List<DnsCheck> {
        // Returns early without reading or replacing the cache.
        if (expected.isEmpty()) return emptyList()
        // Key = content of `expected` + networkId: a change in either re-checks;
        // otherwise results are reused for five minutes.
        val key = expected.entries.sortedBy { it.key }
            .joinToString("|") { "${it.key}=${it.value.sorted().joinToString(",")}" } + "@" + host.network.networkId
        val now = System.currentTimeMillis()
        // Example key: {b=[2,1], a=[x]} on network n1 gives "a=x|b=1,2@n1", so entry and value
        // order never matter.
        dnsCache?.let { (at, k, v) -> if (k == key && now - at < 300_000L) return v }
        // The time is taken before resolving, so a slow check does not extend the five minutes;
        // concurrent misses may each resolve.
        return checkDns(expected, resolve, resolveTimeoutMs).also { dnsCache = Triple(now, key, it) }
    }
}
