/*
 * Resolves node hostnames to lists of address strings: the injected system resolver runs first
 * under a timeout, and if it yields nothing usable each fallback DNS server is tried in order
 * until one returns a non-empty answer. Every outcome is a NodeResolution that carries the
 * addresses, the source that produced them and a trail of attempts. For a fallback, query sends
 * the A and, optionally, AAAA lookups concurrently, and exchange carries each one over a connected
 * UDP socket with one resend.
 */
package com.calvovex.client.engine.net

import com.calvovex.client.engine.config.PlatformOptions
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 节点域名解析。
 *
 * 系统解析失败/空 → 依次用可配置的 DNS 服务器兜底（UDP），取首个**非空**成功；
 * **返回全部地址**（多 A/AAAA）。
 */
class NodeResolver(
    private val fallbacks: List<String> = DEFAULT_FALLBACKS,
    private val system: suspend (String) -> List<InetAddress> = { h ->
        // 独立 Job：超时即放弃等待，不必等阻塞的解析返回。
        coroutineScope { async(Dispatchers.IO + Job()) { InetAddress.getAllByName(h).toList() }.await() }
    },
    private val systemTimeoutMs: Long = 4_000,
    private val perServerTimeoutMs: Long = 2_000,
    private val ipv6: Boolean = true,
) {
    /** 并发解析一组节点域名。 */
    suspend fun resolveAll(hosts: Collection<String>): Map<String, NodeResolution> = coroutineScope {
        // Duplicate hosts are resolved once. Since resolve catches every non-cancellation error,
        // awaitAll fails only on cancellation.
        hosts.distinct().map { h -> async { h to resolve(h) } }.awaitAll().toMap()
    }

    suspend fun resolve(host: String): NodeResolution {
        val tried = mutableListOf<String>()
        // 超时或出错都记为 null（“没结果”），取消照常抛出
        val sysResult = try {
            // Null here means either a timeout or a thrown error, while an empty list means the
            // resolver answered with no addresses; the trail entry at the end of this block keeps
            // the two apart.
            withTimeoutOrNull(systemTimeoutMs) { system(host) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val sys = sysResult.orEmpty()
            .filterNot { it.isAnyLocalAddress }              // 剔除通配地址(:: / 0.0.0.0)
            .sortedBy { if (it is Inet4Address) 0 else 1 }   // v4 优先
            .map { it.hostAddress.substringBefore('%') }.distinct()  // 去 %scope(v6 link-local)
        if (sys.isNotEmpty()) return NodeResolution(host, sys, "system", listOf("system ok"))
        tried += if (sysResult == null) "system 没结果" else "system 空"

        // 系统解析不到 → 依次用兜底 DNS，取首个非空。
        for (server in fallbacks) {
            try {
                val addrs = query(server, host)
                // A successful fallback's trail ends with its own "ok" entry after the earlier
                // failures.
                if (addrs.isNotEmpty()) return NodeResolution(host, addrs, server, tried + "$server ok")
                tried += "$server 空"
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                tried += "$server ${e.message ?: e::class.java.simpleName}"
            }
        }
        // Source is null and the trail lists every attempt.
        return NodeResolution(host, emptyList(), null, tried)
    }

    /** 用单个 UDP DNS 服务器并行查 A(+AAAA)，合并去重。 */
    private suspend fun query(server: String, host: String): List<String> = withContext(Dispatchers.IO) {
        val (ip, port) = parseServer(server)
        coroutineScope {
            // ipv6=true 时 A(1) 与 AAAA(28) 一起查，否则只查 A。
            // 只有 A 查询失败才报错，AAAA 失败按空处理。
            val types = if (ipv6) listOf(1, 28) else listOf(1)
            types.map { t ->
                async {
                    // A failed A lookup is rethrown, so resolve records that server's error
                    // message; a failed AAAA lookup counts as empty.
                    runCatching { exchange(ip, port, host, t) }
                        .getOrElse { if (t == 1) throw it else emptyList() }
                }
            }.awaitAll().flatten().distinct()
        }
    }

    private fun parseServer(s: String): Pair<InetAddress, Int> {
        if (s.startsWith("[")) {  // [v6]:port 或 [v6]
            val host = s.substringAfter('[').substringBefore(']')
            // "[2001:db8::1]:5353" gives port 5353, and "[::1]" falls back to 53.
            val port = s.substringAfter("]:", "").toIntOrNull() ?: 53
            return InetAddress.getByName(host) to port
        }
        // Exactly one colon means v4:port; a bare v6 address has several colons and drops through
        // to port 53.
        if (s.count { it == ':' } == 1) {  // v4:port
            return InetAddress.getByName(s.substringBefore(':')) to (s.substringAfter(':').toIntOrNull() ?: 53)
        }
        return InetAddress.getByName(s) to 53  // v4 / 裸 v6 → 53
    }

    /** 发 UDP 查询，超时重发 1 次（共 2 次）。 */
    private fun exchange(server: InetAddress, port: Int, host: String, qtype: Int): List<String> {
        // nextInt(0xFFFE) + 1 keeps the ID within 1..0xFFFE.
        val id = ID_RANDOM.nextInt(0xFFFE) + 1
        val q = Dns.query(host, qtype, id)
        DatagramSocket().use { s ->
            s.soTimeout = perServerTimeoutMs.toInt()
            s.connect(InetSocketAddress(server, port))   // 绑定单服务器，天然过滤其它来源
            // Each attempt waits up to perServerTimeoutMs, so one server can take about twice that
            // value.
            repeat(2) {
                s.send(DatagramPacket(q, q.size))
                val buf = ByteArray(4096)
                val pkt = DatagramPacket(buf, buf.size)
                try {
                    s.receive(pkt)
                    // The copy is trimmed to the received length, and answers are matched against
                    // the sent ID and type.
                    return Dns.answers(buf.copyOf(pkt.length), id, qtype)
                } catch (_: SocketTimeoutException) { /* 重试 */ }
            }
        }
        // This is reached only after both attempts time out; other socket errors propagate
        // directly.
        throw IOException("没有回应")
    }

    companion object {
        // 默认兜底 DNS 列表取自 PlatformOptions。
        val DEFAULT_FALLBACKS: List<String> = PlatformOptions.DEFAULT_NODE_DNS

        private val ID_RANDOM = SecureRandom()
    }
}
