/*
 * Turns a proxy node into one share-link string whose scheme and layout depend on which config
 * subtype the node carries. The public encode dispatches on that subtype. Most branches fill a
 * Query with key/value pairs, render the server address, then append the query text and a
 * percent-encoded name fragment. VLESS and Trojan share the tls and transport helpers, while VMess
 * instead serialises a JSON object and wraps it in Base64. Query keeps insertion order and drops
 * null or empty values, so unset options are left out of the link rather than written as empty
 * parameters.
 */
package com.calvovex.client.importer.link

import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.model.TlsSettings
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.TrojanConfig
import com.calvovex.client.importer.model.TuicConfig
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.model.VmessConfig
import com.calvovex.client.importer.model.WireGuardConfig
import com.calvovex.client.importer.text.Hosts
import com.calvovex.client.importer.text.TextCodec
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Renders a [ProxyNode] as a share URI for its protocol.
 */
object ShareLinkEncoder {

    /**
     * The name fragment is built once up front and appended last in every branch except VMess,
     * which carries the raw name inside its JSON as ps.
     */
    fun encode(node: ProxyNode): String {
        val name = "#" + TextCodec.percentEncode(node.name)
        return when (val c = node.config) {
            is VlessConfig -> {
                val q = Query()
                // VLESS links always declare encryption=none; every later parameter is emitted
                // only when its value is non-empty.
                q.set("encryption", "none")
                q.set("flow", c.flow)
                tls(q, c.tls)
                transport(q, c.transport)
                q.set("packetEncoding", c.packetEncoding)
                "vless://${enc(c.uuid)}@${Hosts.joinHostPort(c.server, c.port)}${q.text()}$name"
            }
            is VmessConfig -> vmess(node, c)
            is TrojanConfig -> {
                val q = Query()
                tls(q, c.tls)
                transport(q, c.transport)
                "trojan://${enc(c.password)}@${Hosts.joinHostPort(c.server, c.port)}${q.text()}$name"
            }
            is ShadowsocksConfig -> {
                // Methods with the 2022- prefix put the method and password percent-encoded in the
                // user part, while any other method is Base64-encoded as a single method:password
                // string.
                val userInfo = if (c.method.startsWith("2022-")) {
                    "${enc(c.method)}:${enc(c.password)}"
                } else {
                    TextCodec.encodeBase64("${c.method}:${c.password}", true, false)
                }
                val q = Query()
                // Plugin options are joined to the plugin name with a semicolon, e.g. plugin
                // obfs-local with options obfs=http gives plugin=obfs-local;obfs=http before
                // percent-encoding.
                c.plugin?.let { q.set("plugin", it + (c.pluginOpts?.let { o -> ";$o" } ?: "")) }
                if (c.udpOverTcp) q.set("uot", "1")
                // A slash separates authority and query only when there is a query, so a plain
                // node ends at host:port and a plugin node ends in host:port/?plugin=...
                val path = if (q.isEmpty()) "" else "/"
                "ss://$userInfo@${Hosts.joinHostPort(c.server, c.port)}$path${q.text()}$name"
            }
            is Hysteria2Config -> {
                val q = Query()
                q.set("sni", c.tls.serverName)
                if (c.tls.insecure) q.set("insecure", "1")
                if (c.tls.alpn.isNotEmpty()) q.set("alpn", c.tls.alpn.joinToString(","))
                // obfs=salamander is added whenever a password object is present; an empty
                // password still adds obfs, because Query drops only the empty obfs-password
                // value.
                if (c.obfsPassword != null) { q.set("obfs", "salamander"); q.set("obfs-password", c.obfsPassword) }
                c.upMbps?.let { q.set("upmbps", it.toString()) }
                c.downMbps?.let { q.set("downmbps", it.toString()) }
                c.hopIntervalSeconds?.let { q.set("hop-interval", it.toString()) }
                // Must run after the other parameters are set, because portPart may append mport
                // to the same query.
                val portPart = portPart(c.port, c.ports, q)
                "hysteria2://${enc(c.password)}@${Hosts.bracketed(c.server)}:$portPart/${q.text()}$name"
            }
            is HysteriaConfig -> {
                val q = Query()
                q.set("protocol", "udp")
                q.set("auth", c.auth)
                q.set("peer", c.tls.serverName)
                if (c.tls.insecure) q.set("insecure", "1")
                q.set("upmbps", c.upMbps.toString())
                q.set("downmbps", c.downMbps.toString())
                if (c.tls.alpn.isNotEmpty()) q.set("alpn", c.tls.alpn.joinToString(","))
                c.obfs?.let { q.set("obfs", "xplus"); q.set("obfsParam", it) }
                val portPart = portPart(c.port, c.ports, q)
                "hysteria://${Hosts.bracketed(c.server)}:$portPart${q.text()}$name"
            }
            is TuicConfig -> {
                val q = Query()
                q.set("congestion_control", c.congestionControl)
                q.set("udp_relay_mode", c.udpRelayMode)
                if (c.zeroRtt) q.set("reduce_rtt", "1")
                q.set("sni", c.tls.serverName)
                if (c.tls.alpn.isNotEmpty()) q.set("alpn", c.tls.alpn.joinToString(","))
                if (c.tls.insecure) q.set("allow_insecure", "1")
                if (c.tls.disableSni) q.set("disable_sni", "1")
                "tuic://${enc(c.uuid)}:${enc(c.password)}@${Hosts.joinHostPort(c.server, c.port)}${q.text()}${name}"
            }
            is AnyTlsConfig -> {
                val q = Query()
                q.set("sni", c.tls.serverName)
                if (c.tls.insecure) q.set("insecure", "1")
                q.set("fp", c.tls.fingerprint)
                if (c.tls.alpn.isNotEmpty()) q.set("alpn", c.tls.alpn.joinToString(","))
                "anytls://${enc(c.password)}@${Hosts.joinHostPort(c.server, c.port)}/${q.text()}$name"
            }
            is SocksConfig -> {
                // Only the exact strings 4 and 4a select a SOCKS4 scheme; any other version,
                // including null, falls back to socks5.
                val scheme = when (c.version) {
                    "4" -> "socks4"
                    "4a" -> "socks4a"
                    else -> "socks5"
                }
                "$scheme://${userPass(c.username, c.password)}${Hosts.joinHostPort(c.server, c.port)}$name"
            }
            is HttpConfig -> {
                val q = Query()
                if (c.tls != null) {
                    q.set("sni", c.tls.serverName)
                    if (c.tls.insecure) q.set("insecure", "1")
                }
                // The presence of TLS settings alone picks https; only sni and insecure are
                // carried over from them.
                val scheme = if (c.tls != null) "https" else "http"
                "$scheme://${userPass(c.username, c.password)}${Hosts.joinHostPort(c.server, c.port)}${q.text()}$name"
            }
            is WireGuardConfig -> {
                val q = Query()
                q.set("publickey", c.peerPublicKey)
                q.set("presharedkey", c.preSharedKey)
                if (c.localAddresses.isNotEmpty()) q.set("address", c.localAddresses.joinToString(","))
                if (c.reserved.isNotEmpty()) q.set("reserved", c.reserved.joinToString(","))
                c.mtu?.let { q.set("mtu", it.toString()) }
                "wireguard://${enc(c.privateKey)}@${Hosts.joinHostPort(c.server, c.port)}${q.text()}$name"
            }
        }
    }

    /**
     * Builds the JSON form of a VMess link; port and alterId are written as strings, and the whole
     * object is Base64-encoded after the scheme.
     */
    private fun vmess(node: ProxyNode, c: VmessConfig): String {
        val t = c.transport
        val obj = buildJsonObject {
            put("v", "2")
            put("ps", node.name)
            put("add", c.server)
            put("port", c.port.toString())
            put("id", c.uuid)
            put("aid", c.alterId.toString())
            put("scy", c.cipher)
            // With no transport the network is tcp, the Http transport is reported as h2, and any
            // other transport uses its own typeName.
            put("net", when (t) {
                null -> "tcp"
                is Transport.Http -> "h2"
                else -> t.typeName
            })
            put("type", "none")
            when (t) {
                is Transport.WebSocket -> { put("host", t.host ?: ""); put("path", wsPath(t)) }
                is Transport.HttpUpgrade -> { put("host", t.host ?: ""); put("path", t.path) }
                is Transport.Http -> { put("host", t.hosts.joinToString(",")); put("path", t.path) }
                is Transport.Grpc -> put("path", t.serviceName)
                else -> {}
            }
            val tls = c.tls
            // An absent TLS block gives an empty tls field; a reality block takes priority over
            // plain tls.
            put("tls", when {
                tls == null -> ""
                tls.reality != null -> "reality"
                else -> "tls"
            })
            if (tls != null) {
                tls.serverName?.let { put("sni", it) }
                if (tls.alpn.isNotEmpty()) put("alpn", tls.alpn.joinToString(","))
                tls.fingerprint?.let { put("fp", it) }
                if (tls.insecure) put("allowInsecure", "1")
                tls.reality?.let { r ->
                    put("pbk", r.publicKey)
                    put("sid", r.shortId)
                }
            }
        }
        return "vmess://" + TextCodec.encodeBase64(obj.toString())
    }

    /**
     * Chooses how a port list appears. With no ranges the single port is used. If the first range
     * starts at the main port, the list text replaces the port in the authority. Otherwise, e.g.
     * port 443 with ranges starting at 20000, the authority keeps 443 and the list goes into an
     * mport parameter.
     */
    private fun portPart(port: Int, ports: List<PortRange>, q: Query): String =
        when {
            ports.isEmpty() -> port.toString()
            ports.first().start == port -> PortRange.listText(ports)
            else -> {
                q.set("mport", PortRange.listText(ports))
                port.toString()
            }
        }

    /**
     * A missing TLS block is still written out explicitly as security=none, not left out.
     */
    private fun tls(q: Query, t: TlsSettings?) {
        if (t == null) {
            q.set("security", "none")
            return
        }
        q.set("security", if (t.reality != null) "reality" else "tls")
        q.set("sni", t.serverName)
        q.set("fp", t.fingerprint)
        if (t.alpn.isNotEmpty()) q.set("alpn", t.alpn.joinToString(","))
        if (t.insecure) q.set("allowInsecure", "1")
        t.reality?.let {
            q.set("pbk", it.publicKey)
            q.set("sid", it.shortId)
            // Reality keys follow the plain TLS keys, so a reality link carries sni, fp and alpn
            // as well as pbk, sid and spx.
            q.set("spx", it.spiderX)
        }
    }

    /**
     * A missing transport is written as type=tcp; each other variant writes its type name and only
     * its own fields.
     */
    private fun transport(q: Query, t: Transport?) {
        when (t) {
            null -> q.set("type", "tcp")
            is Transport.WebSocket -> {
                q.set("type", "ws")
                q.set("host", t.host)
                q.set("path", wsPath(t))
            }
            is Transport.Grpc -> {
                q.set("type", "grpc")
                q.set("serviceName", t.serviceName)
            }
            is Transport.HttpUpgrade -> {
                q.set("type", "httpupgrade")
                q.set("host", t.host)
                q.set("path", t.path)
            }
            is Transport.Http -> {
                q.set("type", "http")
                // Several HTTP hosts are joined with commas into a single host parameter.
                if (t.hosts.isNotEmpty()) q.set("host", t.hosts.joinToString(","))
                q.set("path", t.path)
            }
            Transport.Quic -> q.set("type", "quic")
        }
    }

    /**
     * Appends max early data to the WebSocket path as an ed parameter, choosing the separator from
     * the existing path: /ws with 2048 gives /ws?ed=2048, and /ws?x=1 gives /ws?x=1&ed=2048. A
     * value of zero or less leaves the path unchanged.
     */
    private fun wsPath(t: Transport.WebSocket): String =
        if (t.maxEarlyData > 0) "${t.path}${if ('?' in t.path) "&" else "?"}ed=${t.maxEarlyData}" else t.path

    /**
     * Builds the credentials prefix for the SOCKS and HTTP links, including its trailing @, or an
     * empty string when both parts are null or empty.
     */
    private fun userPass(user: String?, pass: String?): String = when {
        user.isNullOrEmpty() && pass.isNullOrEmpty() -> ""
        // The non-null assertion holds because reaching this branch with an empty password means
        // the first branch already ruled out an empty user.
        pass.isNullOrEmpty() -> "${enc(user!!)}@"
        else -> "${enc(user ?: "")}:${enc(pass)}@"
    }

    private fun enc(s: String): String = TextCodec.percentEncode(s)

    /**
     * Ordered list of query pairs; parameters appear in the order the encoder sets them.
     */
    private class Query {
        private val items = ArrayList<Pair<String, String>>()
        // Appends rather than replaces, so setting the same key twice would emit it twice; null or
        // empty values are ignored.
        fun set(k: String, v: String?) {
            if (!v.isNullOrEmpty()) items += k to v
        }
        fun isEmpty() = items.isEmpty()
        // Only values are percent-encoded here; keys are written as given.
        fun text(): String =
            if (items.isEmpty()) "" else "?" + items.joinToString("&") { (k, v) ->
                "$k=${TextCodec.percentEncode(v)}"
            }
    }
}
