/*
 * Builds a complete sing-box JSON configuration in one of three shapes: a selector over
 * candidates, a chain of hops linked by detour, or independent nodes. Each public builder turns
 * its inputs into outbound and endpoint objects with fixed tags and per-tag probe rules, then
 * passes them to assemble. assemble settles the effective routing mode from rule-set availability
 * and subscription rules, puts the probe rules ahead of the routing rules, and adds the bootstrap
 * UDP DNS server and an optional hosts server. It also adds the mixed inbound, the direct outbound
 * and the clash API block, and returns the chosen mode, proxy tag, hop tags and a record of the
 * routing applied.
 */
package com.calvovex.client.engine.config

import com.calvovex.client.engine.net.IpLiteral
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.importer.routing.RuleConversion
import com.calvovex.client.importer.routing.SingBoxRouting
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * 组装 sing-box 配置：
 *  - 服务（selector）：候选出站 + selector，initial 为默认选项
 *  - 链式：每跳经前一跳 detour 串联，末跳为代理出口
 *  - 多节点：每个节点独立出站，不串联
 */
object ConfigBuilder {

    /**
     * Only the service-mode selector uses this tag; in chain mode the proxy tag is the last hop-N,
     * and in node mode it is node-1.
     */
    const val PROXY_TAG = "proxy"
    const val DIRECT_TAG = "direct"
    const val MIXED_TAG = "mixed-in"

    // bootstrap = udp DNS，作默认域名解析器；nodes = hosts 类型，预置节点域名的 IP
    const val BOOTSTRAP_DNS_TAG = "dns-bootstrap"
    /**
     * Used by withNodeResolver, and it must match the tag of the hosts server that assemble adds.
     */
    const val NODES_DNS_TAG = "dns-nodes"

    /** 候选 → outbound JSON：去掉 detour，覆盖 tag 与服务器地址。 */
    fun outboundFor(c: Candidate): JsonObject {
        val src = c.transport.outbound
        // An endpoint carries its address in peers[0] instead of server. If peers is missing, or
        // its first element is not an object, peers is written back unchanged, or as an empty
        // array when absent.
        if (c.transport.isEndpoint) {
            // endpoint 的地址在 peers[] 里：写入第一个 peer
            val peers = (src["peers"] as? JsonArray)?.toMutableList() ?: mutableListOf()
            if (peers.isNotEmpty()) {
                val p0 = peers[0] as? JsonObject
                if (p0 != null) peers[0] = JsonObject(p0 + ("address" to JsonPrimitive(c.address)))
            }
            // Map plus keeps the last pair for a key, so the candidate's tag and peers replace
            // whatever the source object held.
            return JsonObject(src - "detour" + ("tag" to JsonPrimitive(c.tag)) + ("peers" to JsonArray(peers)))
        }
        return JsonObject(src - "detour" + ("tag" to JsonPrimitive(c.tag)) + ("server" to JsonPrimitive(c.address)))
    }

    /** 服务模式：selector + 候选，initial 为初选。 */
    fun forService(
        candidates: List<Candidate>,
        initial: Candidate,
        mode: RoutingMode,
        local: LocalAccess,
        platform: PlatformOptions,
    ): BuiltConfig {
        // Endpoint candidates go to the endpoints section, but the selector below still lists
        // every candidate tag, endpoints included.
        val outs = candidates.filter { !it.transport.isEndpoint }.map { outboundFor(it) }
        val eps = candidates.filter { it.transport.isEndpoint }.map { outboundFor(it) }
        val selector = buildJsonObject {
            put("type", "selector")
            put("tag", PROXY_TAG)
            putJsonArray("outbounds") { candidates.forEach { add(it.tag) } }
            put("default", initial.tag)
            // 切换出站时断开已建立的连接
            put("interrupt_exist_connections", true)
        }
        // A candidate gets a probe rule only when probeUsers has an entry under its tag. Traffic
        // authenticated as that user then goes straight to that candidate, whatever the selector
        // has chosen.
        val probeRules = candidates.mapNotNull { c ->
            local.probeUsers[c.tag]?.let { routeTo(it.username, c.tag) }
        }
        return assemble(
            outbounds = outs + selector, endpoints = eps, requested = mode,
            conversion = null, proxyTag = PROXY_TAG, local = local,
            platform = platform, probeRules = probeRules, hopTags = emptyList(),
        )
    }

    /** 链式模式：每跳经前一跳 detour 串联，末跳为代理出口。 */
    fun forHops(
        hops: List<HopSpec>,
        mode: RoutingMode,
        conversion: RuleConversion?,
        local: LocalAccess,
        platform: PlatformOptions,
        nodeHosts: Map<String, List<String>> = emptyMap(),
    ): BuiltConfig {
        require(hops.isNotEmpty()) { "至少要一跳" }
        val tags = hops.indices.map { "hop-${it + 1}" }
        val outs = ArrayList<JsonObject>()
        val eps = ArrayList<JsonObject>()
        hops.forEachIndexed { i, h ->
            val base = h.outbound - "detour" + ("tag" to JsonPrimitive(tags[i]))
            // With three hops, hop-2 detours through hop-1 and hop-3 through hop-2, so traffic
            // enters at hop-1 and leaves through hop-3, which becomes the proxy tag. The detour
            // links cross between the outbound and endpoint lists.
            val withDetour = if (i > 0) base + ("detour" to JsonPrimitive(tags[i - 1])) else base
            // 服务器是已知节点域名时，走 hosts 解析器
            val finalOut = withNodeResolver(withDetour, nodeHosts)
            if (h.endpoint) eps.add(JsonObject(finalOut)) else outs.add(JsonObject(finalOut))
        }
        val probeRules = tags.mapNotNull { t -> local.probeUsers[t]?.let { routeTo(it.username, t) } }
        return assemble(
            outbounds = outs, endpoints = eps, requested = mode,
            conversion = conversion, proxyTag = tags.last(), local = local,
            platform = platform, probeRules = probeRules, hopTags = tags,
            nodeHosts = nodeHosts,
        )
    }

    /** server 字段或 endpoint peers[0].address 是域名时返回其小写形式；IP 或空返回 null。 */
    fun serverDomain(o: Map<String, JsonElement>): String? {
        val server = (o["server"] as? JsonPrimitive)?.contentOrNull
            ?: (o["peers"] as? JsonArray)?.firstOrNull()?.let { it as? JsonObject }?.get("address")
                ?.let { (it as? JsonPrimitive)?.contentOrNull }
        // Brackets are trimmed so a bracketed IPv6 literal is recognised as an IP. For example,
        // "Example.COM" returns "example.com", while a blank value or an IP returns null.
        val s = server?.trim('[', ']')?.takeIf { it.isNotBlank() && !IpLiteral.isIp(it) }
            ?: return null
        return s.lowercase()
    }

    /** 服务器域名在 nodeHosts 中时，注入 domain_resolver 指向 hosts 服务器。 */
    private fun withNodeResolver(
        o: Map<String, JsonElement>,
        nodeHosts: Map<String, List<String>>,
    ): Map<String, JsonElement> {
        val host = serverDomain(o) ?: return o
        // The lowercased host is looked up as a key, so nodeHosts keys only match if they are
        // lowercase.
        return if (host in nodeHosts) o + ("domain_resolver" to JsonPrimitive(NODES_DNS_TAG)) else o
    }

    /** 多节点模式：每个节点独立出站，不串联；总是 GLOBAL，首个节点为代理出口。 */
    fun forNodes(
        nodes: List<HopSpec>,
        local: LocalAccess,
        platform: PlatformOptions,
        nodeHosts: Map<String, List<String>> = emptyMap(),
    ): BuiltConfig {
        require(nodes.isNotEmpty()) { "至少要一个节点" }
        // Only node-1 is the proxy exit. In this method, the other nodes are referenced only
        // through their probe rules.
        val tags = nodes.indices.map { "node-${it + 1}" }
        val outs = ArrayList<JsonObject>()
        val eps = ArrayList<JsonObject>()
        nodes.forEachIndexed { i, n ->
            val withTag = JsonObject(withNodeResolver(n.outbound - "detour" + ("tag" to JsonPrimitive(tags[i])), nodeHosts))
            if (n.endpoint) eps.add(withTag) else outs.add(withTag)
        }
        val probeRules = tags.mapNotNull { t -> local.probeUsers[t]?.let { routeTo(it.username, t) } }
        return assemble(
            outbounds = outs, endpoints = eps, requested = RoutingMode.GLOBAL,
            conversion = null, proxyTag = tags.first(), local = local,
            platform = platform, probeRules = probeRules, hopTags = emptyList(),
            nodeHosts = nodeHosts,
        )
    }

    /**
     * The rule matches connections by the inbound user name and routes them to the given tag.
     */
    private fun routeTo(user: String, tag: String) = buildJsonObject {
        putJsonArray("auth_user") { add(user) }
        put("action", "route")
        put("outbound", tag)
    }

    private fun assemble(
        outbounds: List<JsonObject>,
        endpoints: List<JsonObject>,
        requested: RoutingMode,
        conversion: RuleConversion?,
        proxyTag: String,
        local: LocalAccess,
        platform: PlatformOptions,
        probeRules: List<JsonObject>,
        hopTags: List<String>,
        nodeHosts: Map<String, List<String>> = emptyMap(),
    ): BuiltConfig {
        // 先过 RuleCheck，拿到本端可用的规则再定 route/dns
        val rules = platform.ruleSets
        // A missing ruleSets value counts as unusable.
        val ruleSetsUsable = rules?.usable == true
        var mode = requested
        var conv: RuleConversion? = null
        var applied = RoutingApplied(requested, requested)

        // The fallbacks chain: SUBSCRIPTION_RULES with no conversion becomes SMART, and that SMART
        // can then become GLOBAL at the rule-set check below.
        if (requested == RoutingMode.SUBSCRIPTION_RULES) {
            if (conversion == null) {
                mode = RoutingMode.SMART   // 无订阅规则 → 回退智能
            } else {
                // 剔除本端不可用的规则，按类型累计跳过数
                val pick = RuleCheck.usable(conversion.rules, ruleSetsUsable)
                // Skip counts are merged per type. For example, conversion skipped {a:2} plus
                // dropped {a:1, b:3} gives {a:3, b:3}, for a total of 6.
                val skippedByType = LinkedHashMap(conversion.skipped).also { m ->
                    pick.dropped.forEach { (t, n) -> m[t] = (m[t] ?: 0) + n }
                }
                val skipped = skippedByType.values.sum()
                if (pick.rules.isEmpty()) {
                    // 订阅规则全不可用 → 全局
                    mode = RoutingMode.GLOBAL
                    applied = applied.copy(rulesUsed = 0, rulesSkipped = skipped, skippedByType = skippedByType,
                        note = "订阅里的规则都用不了，按全局走")
                } else {
                    conv = conversion.copy(rules = pick.rules, skipped = skippedByType)
                    applied = applied.copy(rulesUsed = pick.rules.size, rulesSkipped = skipped, skippedByType = skippedByType,
                        note = if (skipped > 0) "有 $skipped 条规则不支持，已跳过" else null)
                }
            }
        }
        // This also catches a SMART mode reached through the fallback above, and it replaces any
        // earlier note.
        if (mode == RoutingMode.SMART && !ruleSetsUsable) {
            mode = RoutingMode.GLOBAL      // 无国内名单，回退全局
            applied = applied.copy(note = "没有国内名单，按全局走")
        }
        // Whatever fallbacks fired, the effective mode is recorded last.
        applied = applied.copy(mode = mode)

        val paths = rules?.let {
            SingBoxRouting.Paths(it.geositeCn, it.geoipCn)
        } ?: SingBoxRouting.Paths()
        var route = SingBoxRouting.route(mode, conv, proxyTag, paths)
        var dns = SingBoxRouting.dns(mode, proxyTag)
        // 规则集不可用时，订阅规则模式去掉 rule_set 与 DNS 规则
        if (mode == RoutingMode.SUBSCRIPTION_RULES && !ruleSetsUsable) {
            route = JsonObject(route - "rule_set")
            dns = JsonObject(dns - "rules")
        }

        val (bootHost, bootPort) = hostPort(platform.bootstrapDns)

        // 默认域名解析器为 bootstrap udp DNS
        val routeWithProbes: JsonObject = buildJsonObject {
            route.forEach { (k, v) ->
                when {
                    // 探测用户的路由规则放在最前
                    k == "rules" -> putJsonArray("rules") {
                        probeRules.forEach { add(it) }
                        (v as? JsonArray)?.forEach { add(it) }
                    }
                    // 由平台选项决定，下面统一写入
                    k == "auto_detect_interface" -> Unit
                    else -> put(k, v)
                }
            }
            put("auto_detect_interface", platform.autoDetectInterface)
            put("default_domain_resolver", BOOTSTRAP_DNS_TAG)
        }

        val config = buildJsonObject {
            putJsonObject("log") { put("level", platform.logLevel); put("timestamp", false) }
            // 额外信任的证书内联进配置
            if (platform.trustedCertificates.isNotEmpty()) {
                putJsonObject("certificate") {
                    putJsonArray("certificate") { platform.trustedCertificates.forEach { add(it.trim()) } }
                }
            }
            // The DNS servers are the routing servers, then the bootstrap UDP server, then the
            // hosts server when there are node domains.
            put("dns", JsonObject(dns + ("servers" to buildJsonArray {
                (dns["servers"] as? JsonArray)?.forEach { add(it) }
                addJsonObject {
                    put("type", "udp"); put("tag", BOOTSTRAP_DNS_TAG)
                    put("server", bootHost)
                    // When hostPort found no port, server_port is left out.
                    bootPort?.let { put("server_port", it) }
                }
                // 有节点域名时才加 hosts 服务器，预置各域名的 IP
                if (nodeHosts.isNotEmpty()) {
                    addJsonObject {
                        put("type", "hosts"); put("tag", NODES_DNS_TAG)
                        // 按域名排序，输出稳定
                        putJsonObject("predefined") {
                            // Domains are sorted, so the same map always produces the same text.
                            nodeHosts.entries.sortedBy { it.key }.forEach { (d, ips) ->
                                putJsonArray(d) { ips.forEach { add(it) } }
                            }
                        }
                    }
                }
            })))
            put("inbounds", buildJsonArray {
                addJsonObject {
                    put("type", "mixed"); put("tag", MIXED_TAG)
                    put("listen", local.listen); put("listen_port", local.mixedPort)
                    // The probe users share this inbound with the main user, which is what lets
                    // the auth_user rules tell them apart.
                    put("users", buildJsonArray {
                        addJsonObject { put("username", local.username); put("password", local.password) }
                        local.probeUsers.values.forEach {
                            addJsonObject { put("username", it.username); put("password", it.password) }
                        }
                    })
                }
            })
            // 出站按给定顺序，direct 放最后
            putJsonArray("outbounds") {
                outbounds.forEach { add(it) }
                // The platform's direct options are kept, but type and tag are always forced, so
                // route rules can rely on DIRECT_TAG.
                add(JsonObject(platform.directOutbound + ("type" to JsonPrimitive("direct")) + ("tag" to JsonPrimitive(DIRECT_TAG))))
            }
            if (endpoints.isNotEmpty()) {
                putJsonArray("endpoints") { endpoints.forEach { add(it) } }
            }
            put("route", routeWithProbes)
            putJsonObject("experimental") {
                putJsonObject("clash_api") {
                    // The controller listens on the same address as the mixed inbound, on the
                    // clash port.
                    put("external_controller", "${local.listen}:${local.clashPort}")
                    put("secret", local.secret)
                }
            }
        }
        return BuiltConfig(config, mode, proxyTag, hopTags, applied)
    }

    /**
     * For example, "[v6]:53" gives ("v6", 53), "h:53" gives ("h", 53), and "h" gives ("h", null).
     * A bare IPv6 literal has several colons, so it is returned whole with no port, and a
     * non-numeric port becomes null.
     */
    private fun hostPort(s: String): Pair<String, Int?> = when {
        s.startsWith("[") -> s.substringAfter('[').substringBefore(']') to s.substringAfter("]:", "").toIntOrNull()
        s.count { it == ':' } == 1 -> s.substringBefore(':') to s.substringAfter(':').toIntOrNull()
        else -> s to null
    }
}
