/*
 * Turns a sing-box JSON configuration into an ImportResult. Each proxy outbound or endpoint
 * becomes a ProxyNode through node(). Selector and urltest entries become ProxyGroups,
 * direct/block/dns entries are dropped, and entries that fail are kept as ImportIssues. Detour
 * links collected during that pass are resolved into ChainDrafts afterwards, and route()
 * separately builds a trimmed routing config. The private JsonObject extensions at the end read
 * values leniently: numbers, booleans and strings are interchangeable and empty strings count as
 * absent, and every builder relies on them.
 */
package com.calvovex.client.importer.singbox

import com.calvovex.client.importer.link.Normalize
import com.calvovex.client.importer.link.ShareLinkParser
import com.calvovex.client.importer.link.Skip
import com.calvovex.client.importer.link.SkipException
import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.ChainDraft
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.ImportIssue
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.model.ImportedEntry
import com.calvovex.client.importer.model.NodeConfig
import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.RealitySettings
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SingBoxRoute
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.model.SourceFormat
import com.calvovex.client.importer.model.TlsSettings
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.TrojanConfig
import com.calvovex.client.importer.model.TuicConfig
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.model.VmessConfig
import com.calvovex.client.importer.model.WireGuardConfig

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

object SingBoxParser {
    /**
     * Builds nodes, groups and detours in one pass over the entries, then resolves chains from the
     * collected detours and attaches route(root), which reads the root on its own.
     */
    fun parse(root: JsonObject): ImportResult {
        val allNodes = mutableListOf<ImportedEntry>()
        val skipped = mutableListOf<ImportIssue>()
        val groups = mutableListOf<ProxyGroup>()
        // Maps a node's name to its detour tag as written; a value may name an entry that never
        // became a node, and the chain walk tolerates that.
        val detours = mutableMapOf<String, String>()
        var total = 0

        // Outbounds come first and endpoints follow, so the index in place labels keeps counting
        // across both arrays: with three outbounds, the first endpoint gets position four.
        val entries = root["outbounds"].arr().map { "outbound" to it } +
            root["endpoints"].arr().map { "endpoint" to it }
        entries.forEachIndexed { index, (where, entry) ->
            val obj = entry as? JsonObject ?: return@forEachIndexed
            // A missing type becomes an empty string, which matches neither set. The entry is then
            // counted, and node() reports it as lacking a type.
            val type = obj.s("type")?.lowercase() ?: ""
            val tag = obj.s("tag")
            if (type in ignoredTypes) return@forEachIndexed
            if (type in groupTypes) {
                // urltest maps to url-test and selector to select; an untagged group gets an empty
                // name.
                groups += ProxyGroup(tag.orEmpty(), if (type == "urltest") "url-test" else "select",
                    obj.strList("outbounds"))
                return@forEachIndexed
            }
            // Only entries that reach node() are counted, so entryCount excludes ignored and group
            // entries.
            total++
            val place = "第 ${index + 1} 个出站"
            try {
                val node = node(obj)
                allNodes += ImportedEntry(node, place)
                val detour = obj.s("detour")
                if (detour != null) detours[node.name] = detour
            } catch (skip: SkipException) {
                skipped += ImportIssue(place, tag, skip.code, skip.reason)
            }
        }
        val names = allNodes.map { it.node.name }.toSet()
        // A chain ends at a node that no other node uses as its detour.
        val chainExits = detours.keys.filter { it !in detours.values }
        val chains = chainExits.mapNotNull { exit ->
            // Walk the detour links back from the exit, stopping on unknown names or loops.
            val members = mutableListOf<String>()
            var cur: String? = exit
            // Example: A detours via B and B via C, and all three are nodes. Then detours = {A:B,
            // B:C}, only A is an exit, and the walk yields [C, B, A], first hop first and exit
            // last.
            while (cur != null && cur in names && cur !in members) {
                members.add(0, cur)
                cur = detours[cur]
            }
            // A walk that stops after one member yields no chain, for example a detour to an
            // unknown tag. A pure cycle has no exit, so it yields none either.
            members.takeIf { it.size >= 2 }?.let { ChainDraft(it.joinToString(" → "), it) }
        }
        return ImportResult(
            format = SourceFormat.SING_BOX,
            nodes = allNodes,
            issues = skipped,
            entryCount = total,
            groups = groups,
            chains = chains,
            singBoxRoute = route(root)
        )
    }

    private val groupTypes = setOf("selector", "urltest")
    private val ignoredTypes = setOf("direct", "block", "dns")
    /**
     * Rules with these actions are kept in the output config but not counted as routing rules.
     */
    private val infraActions = setOf("sniff", "hijack-dns", "resolve", "route-options")
    /**
     * The only outbound types copied into the route config, each reduced to routeOutboundKeys.
     */
    private val routeOutboundTypes = setOf("direct", "block", "dns", "selector")
    private val routeOutboundKeys = setOf("tag", "type", "default", "outbounds")
    /**
     * Rule-set fields that are kept; all other fields are dropped.
     */
    private val ruleSetKeys = setOf("tag", "type", "format", "url", "path")

    /**
     * Returns null without a route object or when no rule counts as routing. All rules are copied
     * verbatim, including non-routing ones; the count tallies only isRoutingRule matches.
     */
    fun route(root: JsonObject): SingBoxRoute? {
        val routeObj = root["route"] as? JsonObject ?: return null
        val rules = routeObj["rules"].arr().filterIsInstance<JsonObject>()
        val outbounds = (root["outbounds"].arr() + root["endpoints"].arr()).filterIsInstance<JsonObject>()
        val dnsTags = outbounds.filter { it.s("type")?.lowercase() == "dns" }.mapNotNull { it.s("tag") }.toSet()
        val count = rules.count { isRoutingRule(it, dnsTags) }
        if (count == 0) return null
        // Rule sets referenced by any rule, routing or not, are kept; unreferenced ones are
        // dropped.
        val usedSets = rules.flatMap { it.strList("rule_set") }.toSet()
        val keptRoute = linkedMapOf<String, JsonElement>()
        keptRoute["rules"] = JsonArray(rules)
        routeObj["final"]?.let { keptRoute["final"] = it }
        val ruleSets = routeObj["rule_set"].arr().filterIsInstance<JsonObject>()
            .filter { it.s("tag") in usedSets }
            .map { JsonObject(it.filterKeys { k -> k in ruleSetKeys }) }
        if (ruleSets.isNotEmpty()) keptRoute["rule_set"] = JsonArray(ruleSets)
        val config = JsonObject(mapOf(
            "route" to JsonObject(keptRoute),
            "outbounds" to JsonArray(outbounds
                .filter { it.s("type")?.lowercase() in routeOutboundTypes }
                .map { JsonObject(it.filterKeys { k -> k in routeOutboundKeys }) })
        ))
        return SingBoxRoute(config, count)
    }

    /**
     * A rule without an action defaults to route. A protocol of exactly [dns] is excluded, but
     * ["dns","quic"] differs from [dns] and counts. A route rule whose outbound is a dns-type tag
     * does not count. Any rule carrying clash_mode is excluded, whatever its value.
     */
    private fun isRoutingRule(r: JsonObject, dnsTags: Set<String>): Boolean {
        val action = r.s("action") ?: "route"
        if (action in infraActions) return false
        if (r.containsKey("clash_mode")) return false
        if (r.strList("protocol") == listOf("dns")) return false
        if (action == "route" && r.s("outbound") in dnsTags) return false
        return true
    }

    fun node(o: JsonObject): ProxyNode {
        // The type is lowercased, so VLESS and vless match. A missing required value goes through
        // Skip, and parse turns the resulting SkipException into an issue for this entry.
        val type = o.s("type")?.lowercase() ?: Skip.missing("类型（type）")
        // Per-branch rules: vmess defaults alter_id to 0 and turns authenticated length on. Trojan
        // requires enabled TLS. hysteria2, hysteria, tuic and anytls fall back to empty
        // TlsSettings when TLS is off. Hysteria bandwidth tries the integer field, then the
        // up/down text, then DEFAULT_MBPS. shadowtls, tor, ssh, naive and unknown types are
        // skipped.
        val config: NodeConfig = when (type) {
            "vless" -> VlessConfig(
                host(o), port(o), Normalize.uuid(o.s("uuid")), Normalize.flow(o.s("flow")), tls(o), transport(o),
                o.s("packet_encoding")
            )
            "vmess" -> VmessConfig(
                host(o), port(o), Normalize.uuid(o.s("uuid")), o.i("alter_id") ?: 0,
                ShareLinkParser.vmessCipher(o.s("security")), tls(o), transport(o), o.s("packet_encoding"),
                globalPadding = o.b("global_padding") ?: false,
                authenticatedLength = o.b("authenticated_length") ?: true
            )
            "trojan" -> TrojanConfig(
                host(o), port(o), o.s("password") ?: Skip.missing("密码"),
                tls(o) ?: Skip.feature(" Trojan 不加密的写法"), transport(o)
            )
            "shadowsocks" -> {
                val method = Normalize.ssMethod(o.s("method"))
                val plugin = o.s("plugin")?.lowercase()
                // Only obfs-local and v2ray-plugin pass, besides having no plugin. The name is
                // lowercased before the check and stored lowercased.
                if (plugin != null && plugin != "obfs-local" && plugin != "v2ray-plugin") Skip.feature("插件 $plugin")
                // udp_over_tcp may be a bare boolean or an object with enabled; any other shape
                // means off.
                val uot = when (val u = o["udp_over_tcp"]) {
                    is JsonPrimitive -> u.booleanOrNull ?: false
                    is JsonObject -> u.b("enabled") ?: false
                    else -> false
                }
                // UDP is forced off only when network is exactly tcp; otherwise it is left null.
                ShadowsocksConfig(host(o), port(o), method, o.s("password").orEmpty(), plugin, o.s("plugin_opts"),
                    udp = if (o.s("network") == "tcp") false else null, udpOverTcp = uot)
            }
            "hysteria2" -> Hysteria2Config(
                host(o), port(o, hopDefault = o["server_ports"] != null), o.s("password").orEmpty(),
                ports(o), Normalize.seconds(o.s("hop_interval")),
                o["obfs"]?.obj()?.let { ob ->
                    ob.s("type")?.lowercase()?.let { if (it != "salamander") Skip.feature("混淆方式 $it") }
                    // An obfs object without a type is accepted, and a missing password becomes
                    // empty, so obfs is non-null whenever the object exists.
                    ob.s("password").orEmpty()
                },
                o.i("up_mbps"), o.i("down_mbps"), tls(o) ?: TlsSettings()
            )
            "hysteria" -> HysteriaConfig(
                host(o), port(o, hopDefault = o["server_ports"] != null), o.s("auth_str"),
                ports(o), o.s("obfs"),
                o.i("up_mbps") ?: Normalize.mbps(o.s("up")) ?: HysteriaConfig.DEFAULT_MBPS,
                o.i("down_mbps") ?: Normalize.mbps(o.s("down")) ?: HysteriaConfig.DEFAULT_MBPS,
                tls(o) ?: TlsSettings()
            )
            "tuic" -> TuicConfig(
                host(o), port(o), Normalize.uuid(o.s("uuid")), o.s("password").orEmpty(),
                o.s("congestion_control"), o.s("udp_relay_mode"),
                zeroRtt = o.b("zero_rtt_handshake") ?: false,
                heartbeatSeconds = Normalize.seconds(o.s("heartbeat")),
                tls(o) ?: TlsSettings()
            )
            "anytls" -> AnyTlsConfig(
                host(o), port(o), o.s("password") ?: Skip.missing("密码"), tls(o) ?: TlsSettings(),
                idleSessionCheckSeconds = Normalize.seconds(o.s("idle_session_check_interval")),
                idleSessionTimeoutSeconds = Normalize.seconds(o.s("idle_session_timeout")),
                minIdleSession = o.i("min_idle_session")
            )
            "socks" -> SocksConfig(
                host(o), port(o), o.s("username"), o.s("password"),
                version = o.s("version") ?: "5",
                udp = if (o.s("network") == "tcp") false else null
            )
            "http" -> HttpConfig(
                host(o), port(o), o.s("username"), o.s("password"), tls(o), o.strMap("headers")
            )
            "wireguard" -> wireguard(o)
            "shadowtls" -> Skip.feature(" ShadowTLS")
            "tor" -> Skip.protocol("Tor")
            "ssh" -> Skip.protocol("SSH")
            "naive" -> Skip.protocol("NaiveProxy")
            else -> Skip.protocol(type)
        }
        // The name is derived from the tag together with the config's server and port; parse keys
        // detours by this name, not by the raw tag.
        val name = Normalize.name(o.s("tag"), config.server, config.port)
        return ProxyNode(name, config)
    }

    /**
     * Two layouts are read. With a peers array, only the first peer is used, and its endpoint
     * comes from address or server and from port or server_port. Otherwise the flat fields are
     * read. Local addresses prefer address in the peer layout but local_address in the flat one.
     * Non-numeric reserved entries are dropped, e.g. [1, "x", 3] gives [1, 3].
     */
    private fun wireguard(o: JsonObject): WireGuardConfig {
        val peer = o["peers"].arr().firstOrNull()?.obj()
        if (peer != null) {
            return WireGuardConfig(
                Normalize.host(peer.s("address") ?: peer.s("server")),
                Normalize.port(peer.s("port") ?: peer.s("server_port")),
                o.s("private_key") ?: Skip.missing("私钥（private_key）"),
                peer.s("public_key") ?: Skip.missing("对端公钥（public_key）"),
                peer.s("pre_shared_key"),
                o.strList("address").ifEmpty { o.strList("local_address") },
                reserved = peer["reserved"].arr().mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toIntOrNull() },
                mtu = o.i("mtu")
            )
        }
        return WireGuardConfig(
            host(o), port(o),
            o.s("private_key") ?: Skip.missing("私钥（private_key）"),
            o.s("peer_public_key") ?: Skip.missing("对端公钥（peer_public_key）"),
            o.s("pre_shared_key"),
            o.strList("local_address").ifEmpty { o.strList("address") },
            reserved = o["reserved"].arr().mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toIntOrNull() },
            mtu = o.i("mtu")
        )
    }

    private fun host(o: JsonObject) = Normalize.host(o.s("server"))
    // Without server_port, port-hopping nodes fall back to the start of their first range.
    private fun port(o: JsonObject, hopDefault: Boolean = false): Int {
        val p = o.s("server_port")
        // With hopDefault but no usable server_ports, the port is reported missing; a present
        // server_port always wins.
        if (p == null && hopDefault) return ports(o).firstOrNull()?.start ?: Skip.missing("端口")
        return Normalize.port(p)
    }
    /**
     * Accepts an array or a comma-separated string, and each item may expand to several ranges.
     */
    private fun ports(o: JsonObject): List<PortRange> = o.strList("server_ports").flatMap { Normalize.ports(it) }

    /**
     * Returns null when the tls object is missing or enabled is not true; enabled accepts "1" as
     * well as true.
     */
    private fun tls(o: JsonObject): TlsSettings? {
        val t = o["tls"]?.obj() ?: return null
        if (t.b("enabled") != true) return null
        val utls = t["utls"]?.obj()
        // Reality is read only when its own enabled flag is true, and then public_key is required;
        // short_id defaults to empty.
        val reality = t["reality"]?.obj()?.takeIf { it.b("enabled") == true }?.let {
            RealitySettings(it.s("public_key") ?: Skip.missing(" Reality 公钥（public_key）"), it.s("short_id").orEmpty())
        }
        return TlsSettings(
            serverName = t.s("server_name"),
            insecure = t.b("insecure") ?: false,
            alpn = t.strList("alpn"),
            fingerprint = when {
                // Enabled uTLS uses its normalized fingerprint, or chrome if that is null. Reality
                // without uTLS also gets chrome. Otherwise no fingerprint is set.
                utls?.b("enabled") == true -> Normalize.fingerprint(utls.s("fingerprint")) ?: "chrome"
                reality != null -> "chrome"
                else -> null
            },
            reality = reality,
            disableSni = t.b("disable_sni") ?: false
        )
    }

    private fun transport(o: JsonObject): Transport? {
        val tr = o["transport"]?.obj() ?: return null
        val hdr = tr.strMap("headers")
        // The Host header is found case-insensitively and removed from the headers passed on,
        // leaving it available only as hostHeader.
        val hostHeader = hdr.entries.firstOrNull { it.key.equals("host", true) }?.value
        val rest = hdr.filterKeys { !it.equals("host", true) }
        // A missing type means no transport; an unknown type skips the node.
        val type = tr.s("type")?.lowercase() ?: return null
        // ws, http and httpupgrade default the path to /. httpupgrade prefers its host field over
        // the Host header, while http takes its host list and ignores the header.
        return when (type) {
            "" -> null
            "ws" -> ShareLinkParser.ws(tr.s("path") ?: "/", hostHeader, tr.i("max_early_data"), tr.s("early_data_header_name"))
                .copy(headers = rest)
            "grpc" -> Transport.Grpc(tr.s("service_name").orEmpty())
            "quic" -> Transport.Quic
            "http" -> Transport.Http(tr.strList("host"), tr.s("path") ?: "/", tr.s("method"), rest)
            "httpupgrade" -> Transport.HttpUpgrade(tr.s("path") ?: "/",
                tr.s("host") ?: hostHeader, rest)
            else -> Skip.feature("传输方式 $type")
        }
    }

    /**
     * Any non-null primitive is read as text, so 443 and "443" both give "443"; JSON null,
     * non-primitives and empty strings give null.
     */
    private fun JsonObject.s(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString || it !is JsonNull }
            ?.contentOrNull?.takeIf { it.isNotEmpty() }

    private fun JsonElement?.obj(): JsonObject? = this as? JsonObject

    /**
     * Example: "443" gives 443, 100.0 gives 100, 1.9 truncates to 1, and non-numeric text gives
     * null.
     */
    private fun JsonObject.i(key: String): Int? {
        val v = s(key) ?: return null
        return v.toIntOrNull() ?: v.toDoubleOrNull()?.toInt()
    }

    // Accepts JSON booleans as well as "true"/"false"/"1"/"0" strings.
    private fun JsonObject.b(key: String): Boolean? {
        // JSON null yields null, since it has neither boolean nor text content.
        val p = this[key] as? JsonPrimitive ?: return null
        return p.booleanOrNull ?: when (p.contentOrNull?.lowercase()) {
            "1", "true" -> true
            "0", "false" -> false
            else -> null
        }
    }

    /**
     * The array form drops non-primitive and empty items. The string form splits on commas and
     * trims, e.g. "h2, http/1.1" gives [h2, http/1.1]. Anything else gives an empty list.
     */
    private fun JsonObject.strList(key: String): List<String> = when (val v = this[key]) {
        is JsonArray -> v.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.takeIf { s -> s.isNotEmpty() } }
        is JsonPrimitive -> v.contentOrNull?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        else -> emptyList()
    }

    /**
     * An array value contributes its first element, e.g. Host: ["a.com","b.com"] gives a.com;
     * object and null values are dropped.
     */
    private fun JsonObject.strMap(key: String): Map<String, String> {
        val o = this[key] as? JsonObject ?: return emptyMap()
        return o.mapNotNull { (k, v) ->
            when (v) {
                is JsonPrimitive -> v.contentOrNull?.let { k to it }
                is JsonArray -> (v.firstOrNull() as? JsonPrimitive)?.contentOrNull?.let { k to it }
                else -> null
            }
        }.toMap()
    }

    /**
     * Missing or non-array values become an empty array, so callers iterate without null checks.
     */
    private fun JsonElement?.arr(): JsonArray = this as? JsonArray ?: JsonArray(emptyList())
}
