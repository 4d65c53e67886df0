package com.calvovex.client.desktop.diag

import com.calvovex.client.core.diag.BasicCollector
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.platform.NetworkMonitor
import com.calvovex.client.platform.PlatformHost
import java.net.Inet4Address
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * JVM desktop [Collector].
 *
 * Delegates device data and clock skew to [BasicCollector], reads the
 * connection type, IPv6 support and DNS servers from [DesktopNetProbe], and
 * caches DNS check results per expected content and network.
 */
internal class DesktopCollector(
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
            id = host.network.networkId,
            type = if (!online) "none" else n.type,
            hasIpv6 = if (online) n.hasIpv6 else null,
            dnsServers = n.dnsServers,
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

/** Параллельно резолвит имена и сравнивает результат с ожидаемым набором IP. */
suspend fun checkDns(
    expected: Map<String, List<String>>,
    resolve: (String) -> List<InetAddress>,
    timeoutMs: Long,
): List<DnsCheck> = coroutineScope {
    // Each name gets its own coroutine. awaitAll keeps the order of the expected entries, and an
    // empty map gives an empty list.
    expected.map { (name, want) ->
        async {
            val t0 = System.currentTimeMillis()
            // Резолв в IO-диспатчере, ждём с таймаутом. Если за timeoutMs не вернулся —
            // отменяем задачу и фиксируем timeout.
            val job = async(Dispatchers.IO + Job()) { runCatching { resolve(name) } }
            val result = withTimeoutOrNull(timeoutMs) { job.await() }
            if (result == null) {
                // withTimeoutOrNull stops only the wait. The resolve job has its own Job, so
                // coroutineScope does not wait on it; it is cancelled here and its result dropped.
                job.cancel()
            }
            // Counts from before the resolve started, so on timeout ms is at least timeoutMs.
            val ms = (System.currentTimeMillis() - t0).toInt()
            if (result == null) {
                DnsCheck(name, emptyList(), want, null, ms, "timeout")
            } else if (result.isFailure) {
                DnsCheck(
                    name, emptyList(), want, null,
                    ms,
                    result.exceptionOrNull()?.javaClass?.simpleName ?: "error",
                )
            } else {
                val all = result.getOrThrow()
                // got lists every family, deduplicated; only IPv4 is compared below.
                val got = all.mapNotNull { it.hostAddress }.distinct()
                val v4 = all.filterIsInstance<Inet4Address>().mapNotNull { it.hostAddress }
                // Сравниваются только IPv4-адреса. Без v4 (v6-only) проверить нельзя → null.
                val unexpected: Boolean? = if (v4.isEmpty()) null else v4.any { it !in want }
                DnsCheck(name, got, want, unexpected, ms)
            }
        }
    }.awaitAll()
}

/** Оборачивает монитор с подставным otherVpnActive; ошибка проверки считается как false. */
fun NetworkMonitor.withOtherVpn(otherVpn: () -> Boolean): NetworkMonitor =
    object : NetworkMonitor by this {
        override fun otherVpnActive(): Boolean = runCatching { otherVpn() }.getOrDefault(false)
    }
