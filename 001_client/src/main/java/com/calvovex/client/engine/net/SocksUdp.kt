/*
 * Measures whether UDP gets through a SOCKS5 proxy. A TCP control connection negotiates
 * authentication and a UDP ASSOCIATE, then a datagram wrapped in a SOCKS UDP header goes to the
 * returned relay, and the reply is unwrapped. exchange runs exchangeBlocking through MiniHttp.io,
 * and dnsProbe builds its payload with dnsQuery and keeps only the elapsed time. Each socket is
 * handed to the holder as it opens, and the datagram work is nested inside the TCP socket's use
 * block so the control connection stays open throughout.
 */
package com.calvovex.client.engine.net

import java.io.DataInputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * 用 SOCKS5 UDP ASSOCIATE 经代理发一个 UDP 包再收回来，用来测 UDP 是否可达。
 */
object SocksUdp {
    /**
     * Returns the milliseconds elapsed since the start of the call, handshake included, paired
     * with the reply payload with its SOCKS header removed; failures surface as IOException.
     */
    suspend fun exchange(
        proxy: ProxyEndpoint,
        host: String,
        port: Int,
        payload: ByteArray,
        timeoutMs: Long,
        tries: Int = 2,
    ): Pair<Long, ByteArray> = MiniHttp.io { holder -> exchangeBlocking(proxy, host, port, payload, timeoutMs, tries, holder) }

    /** 经代理给目标 DNS 发一个查询、量延迟。返回往返毫秒，出错时返回 null。 */
    suspend fun dnsProbe(proxy: ProxyEndpoint, timeoutMs: Long, dns: String = "1.1.1.1", port: Int = 53, name: String = "www.gstatic.com"): Long? =
        try { val q = dnsQuery(name); exchange(proxy, dns, port, q, timeoutMs).first } catch (e: IOException) { null }

    /** 构造一个 DNS A 查询包。 */
    fun dnsQuery(name: String): ByteArray = Dns.query(name, 1)

    private fun exchangeBlocking(
        proxy: ProxyEndpoint, host: String, port: Int, payload: ByteArray, timeoutMs: Long,
        tries: Int, holder: MiniHttp.SocketHolder,
    ): Pair<Long, ByteArray> {
        val t0 = System.nanoTime()
        // Each try gets the total split across tries, floored at 300 ms; e.g. 1000 ms over 2 tries
        // gives 500 each, but 400 ms over 2 gives 300, so all tries together can exceed timeoutMs;
        // tries below one count as one.
        val per = (timeoutMs / tries.coerceAtLeast(1)).coerceAtLeast(300).toInt()
        return Socket(Proxy.NO_PROXY).use { tcp ->
            holder.set(tcp)
            tcp.connect(InetSocketAddress(proxy.host, proxy.port), per)
            // Control-channel reads get the whole timeout, while the connect and each UDP receive
            // get only the per-try value.
            tcp.soTimeout = timeoutMs.toInt()
            val out = tcp.getOutputStream(); val inp = DataInputStream(tcp.getInputStream())

            // 问候 + 认证（有账号密码时用用户名/密码方式）
            val auth = proxy.username != null && proxy.password != null
            // Offers exactly one method, username/password when both credentials are set and none
            // otherwise; the proxy's choice is checked next.
            out.write(if (auth) byteArrayOf(5, 1, 2) else byteArrayOf(5, 1, 0)); out.flush()
            if (inp.readUnsignedByte() != 5) throw IOException("本机代理端口不是 SOCKS5")
            when (inp.readUnsignedByte()) {
                0 -> Unit
                2 -> {
                    val u = proxy.username!!.toByteArray(); val p = proxy.password!!.toByteArray()
                    out.write(byteArrayOf(1, u.size.toByte()) + u + byteArrayOf(p.size.toByte()) + p); out.flush()
                    // The first reply byte is not checked; only a nonzero status fails.
                    inp.readUnsignedByte(); if (inp.readUnsignedByte() != 0) throw IOException("本机代理端口用户名密码不对")
                }
                else -> throw IOException("本机代理端口不接受这种登录")
            }

            // UDP ASSOCIATE（地址先填 0.0.0.0:0）
            out.write(byteArrayOf(5, 3, 0, 1, 0, 0, 0, 0, 0, 0)); out.flush()
            if (inp.readUnsignedByte() != 5) throw IOException("UDP ASSOCIATE 回应不对")
            val rep = inp.readUnsignedByte(); if (rep != 0) throw IOException("UDP ASSOCIATE 被拒：$rep")
            inp.readUnsignedByte() // RSV
            // The address type decides what follows: 4 or 16 raw bytes, or a length byte and then
            // a host name that is resolved here.
            val relayAddr = when (inp.readUnsignedByte()) {
                1 -> ByteArray(4).also { inp.readFully(it) }.let { InetAddress.getByAddress(it) }
                4 -> ByteArray(16).also { inp.readFully(it) }.let { InetAddress.getByAddress(it) }
                3 -> ByteArray(inp.readUnsignedByte()).also { inp.readFully(it) }.let { InetAddress.getByName(String(it)) }
                else -> throw IOException("看不懂的地址类型")
            }
            val relayPort = inp.readUnsignedShort()
            // A wildcard bind address means the relay is on the proxy's own host, so the proxy
            // host is used instead.
            val relay = if (relayAddr.isAnyLocalAddress) InetAddress.getByName(proxy.host) else relayAddr

            DatagramSocket().use { ds ->
                holder.set(ds)
                ds.soTimeout = per
                val packet = header(host, port) + payload
                // Each try resends the same packet; only a receive timeout moves on to the next
                // try, while any other exception, including a short reply, ends the exchange at
                // once.
                repeat(tries.coerceAtLeast(1)) {
                    ds.send(DatagramPacket(packet, packet.size, relay, relayPort))
                    val buf = ByteArray(4096); val pkt = DatagramPacket(buf, buf.size)
                    try {
                        ds.receive(pkt)
                        // Replies use the same header layout that header builds; e.g. an IPv4
                        // reply skips 4 + 4 + 2 = 10 bytes. An unknown type counts as zero address
                        // bytes.
                        val atyp = buf[3].toInt()
                        val addrLen = when (atyp) { 1 -> 4; 4 -> 16; 3 -> 1 + (buf[4].toInt() and 0xff); else -> 0 }
                        val dataOff = 4 + addrLen + 2
                        if (pkt.length < dataOff) throw IOException("回来的 UDP 包不完整")
                        // Leaves the DatagramSocket block with this result, which the outer block
                        // returns after closing the TCP socket.
                        return@use Pair((System.nanoTime() - t0) / 1_000_000, buf.copyOfRange(dataOff, pkt.length))
                    } catch (e: SocketTimeoutException) { /* 重试 */ }
                }
                throw IOException("UDP 没有回应")
            }
        }
    }

    /**
     * Builds two reserved zero bytes and a zero fragment byte, then the address and a big-endian
     * port (e.g. 53 becomes 0, 53). IP literals, with brackets stripped, go as 4 or 16 raw bytes;
     * any other host goes as a length-prefixed name for the proxy to resolve.
     */
    private fun header(host: String, port: Int): ByteArray {
        val portBytes = byteArrayOf((port shr 8).toByte(), port.toByte())
        return if (MiniHttp.isIpLiteral(host)) {
            val a = InetAddress.getByName(host.trim('[', ']')).address
            byteArrayOf(0, 0, 0, if (a.size == 4) 1 else 4) + a + portBytes
        } else {
            val h = host.toByteArray()
            byteArrayOf(0, 0, 0, 3, h.size.toByte()) + h + portBytes
        }
    }
}
