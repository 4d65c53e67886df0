package com.calvovex.client.desktop.diag

import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.platform.NetworkMonitor
import java.net.Inet4Address
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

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
            val job = async(Dispatchers.IO) { runCatching { resolve(name) } }
            val result = withTimeoutOrNull(timeoutMs) { job.await() }
            if (result == null) {
                // withTimeoutOrNull stops only the wait. The resolve job is a child of this scope,
                // so it is cancelled here rather than left for coroutineScope to wait on.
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
