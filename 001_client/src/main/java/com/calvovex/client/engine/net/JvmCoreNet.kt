/*
 * Carries out the engine's network work on blocking JVM sockets. fetch follows redirects itself
 * and hands each URL to once, which retries MiniHttp.request. UDP goes through SocksUdp when a
 * proxy is given and as one direct datagram otherwise. The trust set and the NodeResolver are
 * built once per instance and shared by later calls, while port picking and the Clash client are
 * passed on to LocalAccess and ClashApi.
 */
package com.calvovex.client.engine.net

import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.config.freePorts
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.URI

/**
 * JVM 上的 [CoreNet]：HTTP 走 [MiniHttp]（另外信任 [trustedCertificates]），经代理的 UDP 走 [SocksUdp]，
 * 节点域名用 [NodeResolver]（兜底 DNS 为 [nodeDns]），控制面用 [ClashApi]。
 * 探测经本机代理端口，直连不进隧道。
 */
class JvmCoreNet(
    trustedCertificates: List<String> = emptyList(),
    nodeDns: List<String> = PlatformOptions.DEFAULT_NODE_DNS,
) : CoreNet {
    private val tls = Trust.withExtra(trustedCertificates)
    private val resolver = NodeResolver(nodeDns)

    override val localProxy: Boolean get() = true
    override val directBypassesTunnel: Boolean get() = true

    // resetStream / omitDns / timeoutIsIdle 在 MiniHttp 里没有对应开关：超时总是整个请求的期限。
    override suspend fun fetch(request: NetRequest): HttpResult {
        var url = request.url
        var redirects = request.maxRedirects
        while (true) {
            val r = once(request, url)
            val location = r.headers["location"]
            // Returns on a non-3xx status, on a missing location header or on a spent budget. The
            // postfix decrement tests the old value, so maxRedirects = 1 follows one redirect and
            // returns the next reply as it is.
            if (r.status !in 300..399 || location == null || redirects-- <= 0) return r
            // Relative targets resolve against the current URL, so /ip keeps the scheme, host and
            // port.
            url = URI(url).resolve(location).toString()
        }
    }

    /** 按 [NetRequest.attempts] 重试；都失败时抛最后一次的失败。 */
    private suspend fun once(request: NetRequest, url: String): HttpResult {
        var last: HttpFailure? = null
        // At least one try runs even when attempts is zero, so last is never null when the loop
        // ends without a return. Only HttpFailure is caught; any other exception leaves at once
        // without another try.
        repeat(request.attempts.coerceAtLeast(1)) {
            try {
                return MiniHttp.request(
                    url, request.proxy, request.timeoutMs, if (request.headOnly) "HEAD" else request.method,
                    request.maxBytes, request.discardBody, request.headers, tls,
                )
            } catch (e: HttpFailure) {
                last = e
            }
        }
        throw last!!
    }

    override suspend fun udpExchange(
        proxy: ProxyEndpoint?,
        host: String,
        port: Int,
        payload: ByteArray,
        timeoutMs: Long,
    ): Pair<Long, ByteArray> =
        if (proxy != null) SocksUdp.exchange(proxy, host, port, payload, timeoutMs)
        else MiniHttp.io { holder ->
            // 没有代理：直接发一个包、收一个包
            DatagramSocket().use { s ->
                holder.set(s)
                s.soTimeout = timeoutMs.toInt().coerceAtLeast(1)
                // Elapsed time runs from just before send to just after receive, in whole
                // milliseconds. A reply longer than the 4096-byte buffer is cut off there.
                val t0 = System.nanoTime()
                s.send(DatagramPacket(payload, payload.size, InetSocketAddress(host, port)))
                val buf = ByteArray(4096)
                val pkt = DatagramPacket(buf, buf.size)
                s.receive(pkt)
                (System.nanoTime() - t0) / 1_000_000 to buf.copyOf(pkt.length)
            }
        }

    override suspend fun resolveAll(hosts: Collection<String>): Map<String, NodeResolution> =
        resolver.resolveAll(hosts)

    override suspend fun tcpConnect(host: String, port: Int, timeoutMs: Long): Long =
        MiniHttp.tcpConnect(host, port, timeoutMs)

    override fun freeLocalPorts(): Pair<Int, Int> = LocalAccess.freePorts()

    override fun clash(port: Int, secret: String): ClashClient = ClashApi(port, secret)
}
