package com.calvovex.client.importer.singbox

import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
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

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Writes the internal [ProxyNode] model into sing-box outbound JSON objects — the shape a sing-box
 * `outbounds[]` entry (or `endpoints[]` entry for [WireGuardConfig]) takes.
 *
 * Objects are emitted manually with an explicit `type` field.
 *
 * The `tag` defaults to the node name. Duplicate names are deduplicated via [uniqueTags] because
 * sing-box requires outbound tags to be unique.
 *
 * Chains are emitted as a sequence of outbounds linked with the `detour` field — see [chain].
 */
object SingBoxWriter {

    /** True when this node is a WireGuard `endpoint`. The rest are `outbound` entries. */
    fun isEndpoint(node: ProxyNode): Boolean = node.config is WireGuardConfig

    /**
     * Renders one node as a sing-box outbound (or endpoint for WireGuard).
     *
     * @param node the internal model entry.
     * @param tag  the unique tag to use. Defaults to [ProxyNode.name].
     * @param detour the tag of the hop this node dials through when it is part of a chain.
     */
    fun outbound(node: ProxyNode, tag: String = node.name, detour: String? = null): JsonObject =
        buildJsonObject {
            when (val c = node.config) {
                is VlessConfig -> {
                    head("vless", tag, c.server, c.port)
                    put("uuid", c.uuid)
                    c.flow?.let { put("flow", it) }
                    c.packetEncoding?.let { put("packet_encoding", it) }
                    c.tls?.let { tls(it) }
                    c.transport?.let { transport(it) }
                }
                is VmessConfig -> {
                    head("vmess", tag, c.server, c.port)
                    put("uuid", c.uuid)
                    put("security", c.cipher)
                    put("alter_id", c.alterId)
                    // Only a true value is written. False leaves the field out.
                    if (c.globalPadding) put("global_padding", true)
                    // Only the non-default value is written, so a true value leaves the field out.
                    if (!c.authenticatedLength) put("authenticated_length", false)
                    c.packetEncoding?.let { put("packet_encoding", it) }
                    c.tls?.let { tls(it) }
                    c.transport?.let { transport(it) }
                }
                is TrojanConfig -> {
                    head("trojan", tag, c.server, c.port)
                    put("password", c.password)
                    // Trojan always gets a tls block because its TLS settings are not optional
                    // here, unlike VLESS and VMess.
                    tls(c.tls)
                    c.transport?.let { transport(it) }
                }
                is ShadowsocksConfig -> {
                    head("shadowsocks", tag, c.server, c.port)
                    put("method", c.method)
                    put("password", c.password)
                    c.plugin?.let { put("plugin", it) }
                    c.pluginOpts?.let { put("plugin_opts", it) }
                    if (c.udpOverTcp) put("udp_over_tcp", true)
                    // Only an explicit false restricts the outbound to TCP, and only when UDP is
                    // not carried over TCP. A null udp leaves network unset.
                    if (c.udp == false && !c.udpOverTcp) put("network", "tcp")
                }
                is Hysteria2Config -> {
                    head("hysteria2", tag, c.server, c.port)
                    serverPorts(c.ports)
                    // Seconds become a duration string, e.g. 30 becomes "30s". The same form is
                    // used for heartbeat and the idle-session fields.
                    c.hopIntervalSeconds?.let { put("hop_interval", "${it}s") }
                    c.upMbps?.let { put("up_mbps", it) }
                    c.downMbps?.let { put("down_mbps", it) }
                    // The obfs object exists only when a password is set, and its type is always
                    // salamander.
                    c.obfsPassword?.let { pw ->
                        putJsonObject("obfs") {
                            put("type", "salamander")
                            put("password", pw)
                        }
                    }
                    put("password", c.password)
                    tls(c.tls)
                }
                is HysteriaConfig -> {
                    head("hysteria", tag, c.server, c.port)
                    serverPorts(c.ports)
                    put("up_mbps", c.upMbps)
                    put("down_mbps", c.downMbps)
                    c.obfs?.let { put("obfs", it) }
                    c.auth?.let { put("auth_str", it) }
                    tls(c.tls)
                }
                is TuicConfig -> {
                    head("tuic", tag, c.server, c.port)
                    put("uuid", c.uuid)
                    put("password", c.password)
                    c.congestionControl?.let { put("congestion_control", it) }
                    c.udpRelayMode?.let { put("udp_relay_mode", it) }
                    if (c.zeroRtt) put("zero_rtt_handshake", true)
                    c.heartbeatSeconds?.let { put("heartbeat", "${it}s") }
                    tls(c.tls)
                }
                is AnyTlsConfig -> {
                    head("anytls", tag, c.server, c.port)
                    put("password", c.password)
                    c.idleSessionCheckSeconds?.let { put("idle_session_check_interval", "${it}s") }
                    c.idleSessionTimeoutSeconds?.let { put("idle_session_timeout", "${it}s") }
                    c.minIdleSession?.let { put("min_idle_session", it) }
                    tls(c.tls)
                }
                is SocksConfig -> {
                    head("socks", tag, c.server, c.port)
                    put("version", c.version)
                    c.username?.let { put("username", it) }
                    c.password?.let { put("password", it) }
                    // A null udp counts as unset, so network is written only for an explicit
                    // false.
                    if (c.udp == false) put("network", "tcp")
                }
                is HttpConfig -> {
                    head("http", tag, c.server, c.port)
                    c.username?.let { put("username", it) }
                    c.password?.let { put("password", it) }
                    // The headers object is omitted when there are no headers.
                    if (c.headers.isNotEmpty()) {
                        putJsonObject("headers") {
                            for ((k, v) in c.headers) put(k, v)
                        }
                    }
                    c.tls?.let { tls(it) }
                }
                is WireGuardConfig -> {
                    // WireGuard skips head(): its server and port go into the single peer below
                    // instead of server/server_port.
                    put("type", "wireguard")
                    put("tag", tag)
                    putJsonArray("address") { for (a in c.localAddresses) add(a) }
                    put("private_key", c.privateKey)
                    c.mtu?.let { put("mtu", it) }
                    putJsonArray("peers") {
                        // Exactly one peer is emitted, built from the node's own server, port and
                        // keys.
                        add(
                            buildJsonObject {
                                put("address", c.server)
                                put("port", c.port)
                                put("public_key", c.peerPublicKey)
                                c.preSharedKey?.let { put("pre_shared_key", it) }
                                putJsonArray("allowed_ips") {
                                    // Route all IPv4 and IPv6 traffic through the peer.
                                    add("0.0.0.0/0")
                                    add("::/0")
                                }
                                // reserved is omitted when empty rather than written as an empty
                                // array.
                                if (c.reserved.isNotEmpty()) {
                                    putJsonArray("reserved") { for (r in c.reserved) add(r) }
                                }
                            },
                        )
                    }
                }
            }
            // Written after the protocol fields and applied to every type, including WireGuard
            // endpoints.
            detour?.let { put("detour", it) }
        }

    /**
     * Renders an ordered chain [hops] as a sequence of outbounds linked with `detour`. The first hop
     * has no detour; every later hop carries `detour = <previous hop's tag>`.
     *
     * [tags] holds one unique tag per hop in the same order as [hops]; defaults to the node names,
     * deduplicated. Returns the JSON objects in the same order as [hops].
     */
    fun chain(hops: List<ProxyNode>, tags: List<String> = uniqueTags(hops.map { it.name })): List<JsonObject> {
        // One tag per hop is required. A length mismatch throws IllegalArgumentException rather
        // than producing a chain with a missing detour.
        require(hops.size == tags.size)
        // For hops A, B, C, A has no detour, B dials through A and C dials through B. The last hop
        // is the one traffic leaves from.
        return hops.mapIndexed { i, node ->
            outbound(node, tag = tags[i], detour = if (i == 0) null else tags[i - 1])
        }
    }

    /**
     * De-duplicates node names so each is a valid, unique sing-box tag. The first occurrence keeps its
     * name; later ones get ` 2`, ` 3`, … Names already present in [taken] are also avoided. Empty
     * names become `node`.
     */
    fun uniqueTags(names: List<String>, taken: Set<String> = emptySet()): List<String> {
        // Seeded with taken so generated tags also avoid tags already in use elsewhere, not just
        // duplicates within names.
        val used = HashSet<String>().apply { addAll(taken) }
        return names.map { name ->
            val base = name.ifEmpty { "node" }
            var tag = base
            var n = 2
            // used.add returns false when the tag is already taken, so the suffix keeps rising
            // until a free one is found. For ["a", "a", "a 2"] the result is "a", "a 2", "a 2 2":
            // the third name collides with the generated tag and gets its own suffix.
            while (!used.add(tag)) {
                tag = "$base ${n++}"
            }
            tag
        }
    }

    private fun JsonObjectBuilder.head(type: String, tag: String, server: String, port: Int) {
        put("type", type)
        put("tag", tag)
        put("server", server)
        put("server_port", port)
    }

    private fun JsonObjectBuilder.serverPorts(ranges: List<PortRange>) {
        // With no ranges only server_port is sent.
        if (ranges.isEmpty()) return
        // Each range becomes "start:end", e.g. 20000 to 30000 gives "20000:30000".
        putJsonArray("server_ports") { for (r in ranges) add("${r.start}:${r.end}") }
    }

    private fun JsonObjectBuilder.tls(t: TlsSettings) {
        putJsonObject("tls") {
            // A TlsSettings being present means TLS is on.
            put("enabled", true)
            t.serverName?.let { put("server_name", it) }
            if (t.insecure) put("insecure", true)
            if (t.disableSni) put("disable_sni", true)
            // alpn is omitted when empty rather than written as an empty array.
            if (t.alpn.isNotEmpty()) putJsonArray("alpn") { for (a in t.alpn) add(a) }
            // utls is enabled only when a fingerprint is given. Otherwise the block is omitted.
            t.fingerprint?.let { fp ->
                putJsonObject("utls") {
                    put("enabled", true)
                    put("fingerprint", fp)
                }
            }
            // Reality settings sit inside the tls object and need both keys written.
            t.reality?.let { r: RealitySettings ->
                putJsonObject("reality") {
                    put("enabled", true)
                    put("public_key", r.publicKey)
                    put("short_id", r.shortId)
                }
            }
        }
    }

    private fun JsonObjectBuilder.transport(t: Transport) {
        putJsonObject("transport") {
            // type is written before the variant-specific fields for every transport.
            put("type", t.typeName)
            when (t) {
                is Transport.WebSocket -> {
                    put("path", t.path)
                    // Host is inserted first and t.headers second, so a "Host" entry in t.headers
                    // replaces t.host.
                    val headers = buildMap {
                        t.host?.let { put("Host", it) }
                        putAll(t.headers)
                    }
                    if (headers.isNotEmpty()) {
                        putJsonObject("headers") { for ((k, v) in headers) put(k, v) }
                    }
                    // Early data is written only for a positive size. The header name is then
                    // always present, falling back to Sec-WebSocket-Protocol.
                    if (t.maxEarlyData > 0) {
                        put("max_early_data", t.maxEarlyData)
                        put("early_data_header_name", t.earlyDataHeaderName ?: "Sec-WebSocket-Protocol")
                    }
                }
                is Transport.Grpc -> put("service_name", t.serviceName)
                is Transport.HttpUpgrade -> {
                    t.host?.let { put("host", it) }
                    put("path", t.path)
                    if (t.headers.isNotEmpty()) {
                        putJsonObject("headers") { for ((k, v) in t.headers) put(k, v) }
                    }
                }
                is Transport.Http -> {
                    if (t.hosts.isNotEmpty()) putJsonArray("host") { for (h in t.hosts) add(h) }
                    put("path", t.path)
                    t.method?.let { put("method", it) }
                    if (t.headers.isNotEmpty()) {
                        putJsonObject("headers") { for ((k, v) in t.headers) put(k, v) }
                    }
                }
                // QUIC takes no options beyond its type.
                Transport.Quic -> {}
            }
        }
    }
}
