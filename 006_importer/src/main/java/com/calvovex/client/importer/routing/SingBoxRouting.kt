/*
 * Compiles a routing mode, plus optional converted subscription rules, into the dns and route
 * sections of a sing-box configuration, and config() wraps both in a full configuration. config
 * passes exitTag as the proxy tag to both dns and route, so the DoH upstreams and the proxied
 * rules use the same outbound. The DNS rule matching "geosite-cn" relies on route declaring that
 * rule set, and both declarations sit behind the same non-GLOBAL check. ruleJson turns one
 * normalized rule into a sing-box rule object, and route places those rules after its fixed
 * leading rules.
 */
package com.calvovex.client.importer.routing

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** 把归一化分流模型编译成 sing-box 的 `dns` 与 `route` 段。 */
object SingBoxRouting {
    /**
     * Only the default value; config replaces it with exitTag, while DIRECT_TAG is always used as
     * is.
     */
    const val PROXY_TAG = "proxy"
    const val DIRECT_TAG = "direct"

    /**
     * Paths of local binary rule-set files; route reads them only when mode is not GLOBAL.
     */
    data class Paths(val geositeCn: String = "geosite-cn.srs", val geoipCn: String = "geoip-cn.srs")

    /** DNS：非 GLOBAL 模式下 geosite-cn 域名用国内上游，其余走经代理的远端上游。 */
    fun dns(mode: RoutingMode, proxyTag: String = PROXY_TAG): JsonObject = buildJsonObject {
        putJsonArray("servers") {
            // 远端上游用 DoH，经代理出站（detour）。
            add(buildJsonObject { put("type", "https"); put("tag", "dns-remote"); put("server", "1.1.1.1"); put("detour", proxyTag) })
            add(buildJsonObject { put("type", "https"); put("tag", "dns-remote-2"); put("server", "8.8.8.8"); put("detour", proxyTag) })
            // GLOBAL declares no domestic upstream, so every query reaches the final dns-remote.
            if (mode != RoutingMode.GLOBAL) {
                add(buildJsonObject { put("type", "udp"); put("tag", "dns-cn"); put("server", "223.5.5.5") })
                add(buildJsonObject { put("type", "udp"); put("tag", "dns-cn-2"); put("server", "119.29.29.29") })
            }
        }
        /**
         * This rule names the geosite-cn rule set that route declares; if only one of these
         * conditions changes, the DNS rule would name an undeclared set.
         */
        if (mode != RoutingMode.GLOBAL) {
            putJsonArray("rules") {
                add(buildJsonObject {
                    putJsonArray("rule_set") { add("geosite-cn") }
                    put("server", "dns-cn")
                })
            }
        }
        put("final", "dns-remote")
    }

    /**
     * 路由：mode 为 SUBSCRIPTION_RULES 且 `conversion` 非空时用订阅规则；否则按 mode 走内置默认。
     */
    fun route(
        mode: RoutingMode,
        conversion: RuleConversion? = null,
        proxyTag: String = PROXY_TAG,
        paths: Paths = Paths(),
    ): JsonObject {
        // SUBSCRIPTION_RULES with a null conversion is false here, so it adds no extra rules and
        // gets the proxy final, the same result as GLOBAL.
        val useSubscriptionRules = mode == RoutingMode.SUBSCRIPTION_RULES && conversion != null
        return buildJsonObject {
            putJsonArray("rule_set") {
                if (mode != RoutingMode.GLOBAL) {
                    add(buildJsonObject {
                        put("type", "local"); put("tag", "geosite-cn"); put("format", "binary"); put("path", paths.geositeCn)
                    })
                    add(buildJsonObject {
                        put("type", "local"); put("tag", "geoip-cn"); put("format", "binary"); put("path", paths.geoipCn)
                    })
                }
            }
            putJsonArray("rules") {
                // Sniffing comes first so that later domain rules can match the sniffed domain;
                // DNS hijacking and private addresses are handled before any mode-specific rule.
                add(buildJsonObject { put("action", "sniff") })
                add(buildJsonObject { put("protocol", "dns"); put("action", "hijack-dns") })
                // 私有地址一律直连。
                add(buildJsonObject { put("ip_is_private", true); put("action", "route"); put("outbound", DIRECT_TAG) })
                when {
                    useSubscriptionRules -> {
                        // Subscription rules are added in list order after the three fixed rules,
                        // so the fixed rules are evaluated before them.
                        conversion!!.rules.forEach { add(ruleJson(it, proxyTag)) }
                        // A REJECT final has no outbound, so unmatched traffic is rejected by a last catch-all rule.
                        if (conversion.final == RuleTarget.REJECT) add(buildJsonObject { put("action", "reject") })
                    }
                    // SMART sends traffic matching either CN set direct; anything else falls
                    // through to the proxy final.
                    mode == RoutingMode.SMART -> add(buildJsonObject {
                        putJsonArray("rule_set") { add("geosite-cn"); add("geoip-cn") }
                        put("action", "route"); put("outbound", DIRECT_TAG)
                    })
                    // 其余：落入 final（代理出口）。
                }
            }
            // Example: final DIRECT gives "direct", and PROXY gives proxyTag. REJECT also maps to
            // proxyTag, but the catch-all reject rule added above already catches unmatched
            // traffic.
            val finalTarget = if (useSubscriptionRules) conversion!!.final else RuleTarget.PROXY
            put("final", if (finalTarget == RuleTarget.DIRECT) DIRECT_TAG else proxyTag)
            put("auto_detect_interface", true)
        }
    }

    /** 把一条归一化规则编译成 sing-box rule（含直连 / 代理出口 / 拒绝）。 */
    fun ruleJson(r: RouteRule, proxyTag: String = PROXY_TAG): JsonObject = buildJsonObject {
        // Each list condition is written only when non-empty, so the output carries only the keys
        // the rule actually uses.
        r.domain.takeIf { it.isNotEmpty() }?.let { putStringList(this, "domain", it) }
        r.domainSuffix.takeIf { it.isNotEmpty() }?.let { putStringList(this, "domain_suffix", it) }
        r.domainKeyword.takeIf { it.isNotEmpty() }?.let { putStringList(this, "domain_keyword", it) }
        r.domainRegex.takeIf { it.isNotEmpty() }?.let { putStringList(this, "domain_regex", it) }
        r.ipCidr.takeIf { it.isNotEmpty() }?.let { putStringList(this, "ip_cidr", it) }
        r.sourceIpCidr.takeIf { it.isNotEmpty() }?.let { putStringList(this, "source_ip_cidr", it) }
        r.ruleSet.takeIf { it.isNotEmpty() }?.let { putStringList(this, "rule_set", it) }
        if (r.ipIsPrivate) put("ip_is_private", true)
        if (r.port.isNotEmpty()) putJsonArray("port") { r.port.forEach { add(it) } }
        r.portRange.takeIf { it.isNotEmpty() }?.let { putStringList(this, "port_range", it) }
        r.network?.let { put("network", it) }
        r.processName.takeIf { it.isNotEmpty() }?.let { putStringList(this, "process_name", it) }
        // The target alone picks the action: reject has no outbound, and the other two route to a
        // tag.
        when (r.target) {
            RuleTarget.REJECT -> put("action", "reject")
            RuleTarget.DIRECT -> { put("action", "route"); put("outbound", DIRECT_TAG) }
            RuleTarget.PROXY -> { put("action", "route"); put("outbound", proxyTag) }
        }
    }

    /**
     * Wraps each string in a JsonPrimitive and writes the list as one JSON array under the key.
     */
    private fun putStringList(b: JsonObjectBuilder, key: String, values: List<String>) {
        b.put(key, JsonArray(values.map { JsonPrimitive(it) }))
    }

    /** 组装完整 sing-box 配置：含日志、出站（末尾追加 direct）、非空时的 endpoints 与构建好的 dns+route。 */
    fun config(
        mode: RoutingMode,
        outbounds: List<JsonObject>,
        endpoints: List<JsonObject>,
        exitTag: String,
        conversion: RuleConversion? = null,
    ): JsonObject = buildJsonObject {
        putJsonObject("log") { put("level", "warn") }
        put("dns", dns(mode, exitTag))
        // The direct outbound is appended after the caller's outbounds, so DIRECT_TAG always
        // resolves to an outbound.
        putJsonArray("outbounds") {
            outbounds.forEach { add(it) }
            add(buildJsonObject { put("type", "direct"); put("tag", DIRECT_TAG) })
        }
        // The endpoints key is left out entirely when there are none.
        if (endpoints.isNotEmpty()) {
            putJsonArray("endpoints") { endpoints.forEach { add(it) } }
        }
        // Route uses the default Paths, so the rule-set files are expected under the default
        // names.
        put("route", route(mode, conversion, exitTag))
    }
}
