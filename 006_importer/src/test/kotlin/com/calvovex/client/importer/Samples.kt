/*
 * Fixed proxy nodes shared by the link, sing-box and routing tests. All nodes are built through
 * node() from the model's config classes, mostly with positional arguments. A few nodes get their
 * own names so tests can pick them directly. `all` is the full list that both round-trip tests
 * loop over, so every entry must survive both the share-link and sing-box formats. Adding a node
 * here adds it to both tests.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.NodeConfig
import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.RealitySettings
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.model.TlsSettings
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.TrojanConfig
import com.calvovex.client.importer.model.TuicConfig
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.model.VmessConfig
import com.calvovex.client.importer.model.WireGuardConfig

/** Test data: one node per protocol and transport the model holds. */
object Samples {
    /**
     * The same UUID serves the VLESS, VMess and TUIC samples.
     */
    const val UUID = "0f4c8a2e-6b1d-4e3a-9c7f-2a5b8d1e3f60"
    /**
     * Passed as the first argument of RealitySettings in `reality` below.
     */
    const val PBK = "Z84J2IelR9ch3k8VjBOvKpM5c2tWx7qYfL0uNaHgDsE"
    /**
     * KEY1 to KEY3 go, in this order, to the three key arguments of the WireGuard sample.
     */
    const val KEY1 = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8="
    const val KEY2 = "ICEiIyQlJicoKSorLC0uLzAxMjM0NTY3ODk6Ozw9Pj8="
    const val KEY3 = "QEFCQ0RFRkdISUpLTE1OT1BRUlNUVVZXWFlaW1xdXl8="

    /**
     * Only vlessReality uses this, pairing Reality with a uTLS fingerprint and an SNI.
     */
    private val reality = TlsSettings(serverName = "www.example.org", fingerprint = "chrome", reality = RealitySettings(PBK, "6ba85179"))

    /**
     * Keeps the node lists short. Each node is just a display name plus its config.
     */
    fun node(name: String, c: NodeConfig) = ProxyNode(name, c)

    /**
     * The name has non-ASCII characters, so both round trips must keep it byte for byte.
     */
    val vlessReality = node("东京 01", VlessConfig("jp.example.com", 443, UUID, flow = "xtls-rprx-vision", tls = reality))
    val hy2 = node("HY2", Hysteria2Config("203.0.113.9", 20000, "pw", listOf(PortRange(20000, 30000)), 30, "ob", 100, 200,
        TlsSettings(serverName = "h.example.com", insecure = true, alpn = listOf("h3"))))
    /**
     * No TLS and no credentials. The chain test uses it twice to force the duplicate-tag case.
     */
    val httpPlain = node("HTTP", HttpConfig("10.0.0.3", 3128))
    /**
     * The plugin options hold ';' and '=', which share links and sing-box output must carry
     * without change.
     */
    val ssUnknownUdp = node("SS", ShadowsocksConfig("1.2.3.4", 8388, "aes-256-gcm", "pw", "obfs-local", "obfs=http;obfs-host=x.example.com"))

    /**
     * The list covers IPv6 hosts, and a Trojan password with '@', ':' and '/'. It also has a
     * default TlsSettings(), the QUIC transport, SOCKS4 with only a user name, and WireGuard with
     * address and reserved lists.
     */
    val all = listOf(
        vlessReality,
        node("VLESS h2", VlessConfig("2001:db8::5", 443, UUID, tls = TlsSettings(serverName = "v.example.com"),
            transport = Transport.Http(listOf("a.example.com", "b.example.com"), "/h"))),
        node("VLESS upgrade", VlessConfig("u.example.com", 80, UUID, transport = Transport.HttpUpgrade("/up", "u.example.com"))),
        node("VMess ws", VmessConfig("2001:db8::1", 8443, UUID, tls = TlsSettings(serverName = "m.example.com", alpn = listOf("h2", "http/1.1")),
            transport = Transport.WebSocket("/ws", "m.example.com"))),
        node("VMess quic", VmessConfig("q.example.com", 443, UUID, cipher = "aes-128-gcm", tls = TlsSettings(), transport = Transport.Quic)),
        node("Trojan", TrojanConfig("t.example.com", 443, "p@ss:w/rd", TlsSettings(serverName = "t.example.com", insecure = true), Transport.Grpc("svc"))),
        ssUnknownUdp,
        node("SS 2022", ShadowsocksConfig("1.2.3.5", 8389, "2022-blake3-aes-128-gcm", "AAECAwQFBgcICQoLDA0ODw==", udpOverTcp = true)),
        hy2,
        node("HY1", HysteriaConfig("1.2.3.6", 443, "au", listOf(PortRange(1000, 2000)), "xo", 10, 50, TlsSettings(serverName = "p.example.com", alpn = listOf("h3")))),
        node("TUIC", TuicConfig("tu.example.com", 443, UUID, "pw", "bbr", "quic", zeroRtt = true,
            tls = TlsSettings(serverName = "tu.example.com", alpn = listOf("h3"), disableSni = true))),
        node("AnyTLS", AnyTlsConfig("an.example.com", 443, "pw", TlsSettings(serverName = "an.example.com", fingerprint = "firefox"))),
        node("SOCKS", SocksConfig("10.0.0.1", 1080, "u", "p")),
        node("SOCKS4", SocksConfig("10.0.0.2", 1080, "u", version = "4")),
        httpPlain,
        node("HTTPS", HttpConfig("proxy.example.com", 8443, "u", "p", TlsSettings(serverName = "proxy.example.com"))),
        node("WG", WireGuardConfig("wg.example.com", 51820, KEY1, KEY2, KEY3, listOf("10.0.0.2/32", "fd00::2/128"), listOf(1, 2, 3), 1280)),
    )
}
