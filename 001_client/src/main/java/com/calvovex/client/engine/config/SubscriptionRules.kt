package com.calvovex.client.engine.config

import com.calvovex.client.importer.clash.ClashParser
import com.calvovex.client.importer.model.ClashRule
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.routing.ClashRuleConverter
import com.calvovex.client.importer.routing.RouteRule
import com.calvovex.client.importer.routing.RuleConversion
import com.calvovex.client.importer.routing.RuleTarget
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * 把订阅随附的规则(Clash 文本或 sing-box 配置)转成同一份 [RouteRule] 列表。
 *
 * 任何无法落成词条的规则都只计入 [RuleConversion.skipped]。
 */
object SubscriptionRules {

    /** 从 Clash 文本的路由规则段导入; [groups] 一并交给 [ClashRuleConverter]。 */
    fun fromClash(lines: List<String>, groups: List<ProxyGroup>): RuleConversion {
        val parsed = ArrayList<ClashRule>()
        var bad = 0
        for (line in lines) {
            val text = line.trim()
            if (text.isEmpty() || text.startsWith("#")) continue
            val rule = ClashParser.rule(text)
            if (rule != null) parsed.add(rule) else bad++
        }
        // 解析失败的行也计入跳过。
        val conv = ClashRuleConverter.convert(parsed, groups)
        return if (bad == 0) conv
        else conv.copy(total = conv.total + bad, skipped = conv.skipped + ("写法不对" to bad))
    }

    fun fromClashRules(
        rules: List<ClashRule>,
        groups: List<ProxyGroup>,
    ): RuleConversion = ClashRuleConverter.convert(rules, groups)

    /**
     * 从内核配置的 route 段导入。
     *
     * route.rules 里能落成词条的: action=route 且 outbound 能解出目标(selector 沿 default 或首个候选递归)
     * 的纯匹配规则; action=reject 的纯匹配规则。sniff / hijack-dns / resolve / route-options 直接略过、不计数。
     * 其余 —— 含 invert、logical、认不出的条件键、非国内名单的 rule-set、目标是 dns 出站、network 非 tcp/udp
     * 之类 —— 整条不导入。route.final 同样解析, 解不出时按代理。
     */
    fun fromSingBox(config: JsonObject, onDesktop: Boolean = false): RuleConversion {
        val route = config["route"] as? JsonObject
            ?: return RuleConversion(emptyList(), RuleTarget.PROXY, 0, emptyMap())
        val outbounds = ((config["outbounds"] as? JsonArray).orEmpty()) +
            ((config["endpoints"] as? JsonArray).orEmpty())
        val outs = outbounds.filterIsInstance<JsonObject>().associateBy { it.str("tag").orEmpty() }
        val ruleSets = ((route["rule_set"] as? JsonArray).orEmpty())
            .filterIsInstance<JsonObject>().associateBy { it.str("tag").orEmpty() }

        val out = ArrayList<RouteRule>()
        val skipped = LinkedHashMap<String, Int>()
        var total = 0
        for (el in (route["rules"] as? JsonArray).orEmpty()) {
            val r = el as? JsonObject ?: continue
            val action = r.str("action") ?: "route"
            if (action in SING_BOX_INFRA) continue // sniff/hijack-dns/resolve/route-options 不计入规则条数

            // invert / logical 以及认不出的条件键, 整条不导入。
            total++
            if (r.str("type") == "logical") { skipped.count("logical"); continue }
            if ((r["invert"] as? JsonPrimitive)?.booleanOrNull == true) { skipped.count("invert"); continue }
            r.keys.firstOrNull { it !in SING_BOX_KEYS && !(onDesktop && it == "process_name") }?.let {
                skipped.count(it); continue
            }

            val target = when (action) {
                "reject" -> RuleTarget.REJECT
                "route" -> singBoxTarget(outs, r.str("outbound")) // null = dns 出站
                else -> null // 其它动作无对应
            }
            if (target == null) { skipped.count(action); continue }

            val sets = r.strList("rule_set").map { cnListOf(ruleSets, it) }
            if (sets.any { it == null }) { skipped.count("rule_set"); continue }
            val networks = r.strList("network").map { it.lowercase() }.distinct()
            val rule = RouteRule(
                target = target,
                domain = r.strList("domain"),
                // 前导点号去掉, 存成普通后缀
                domainSuffix = r.strList("domain_suffix").map { it.trimStart('.') },
                domainKeyword = r.strList("domain_keyword"),
                domainRegex = r.strList("domain_regex"),
                ipCidr = r.strList("ip_cidr"),
                sourceIpCidr = r.strList("source_ip_cidr"),
                ruleSet = sets.filterNotNull().distinct(),
                ipIsPrivate = (r["ip_is_private"] as? JsonPrimitive)?.booleanOrNull == true,
                port = r.intList("port"),
                portRange = r.strList("port_range"),
                network = networks.singleOrNull()?.takeIf { it == "tcp" || it == "udp" },
                processName = if (onDesktop) r.strList("process_name") else emptyList(), // 仅桌面端导入
            )
            // network 含 tcp/udp 以外的值时整条跳过。
            if (networks.isNotEmpty() && networks.any { it != "tcp" && it != "udp" }) {
                skipped.count("network"); continue
            }
            if (!RuleCheck.hasCondition(rule)) { skipped.count("空规则"); continue } // 没有任何条件的规则不导入, 免得变成匹配一切
            out += rule
        }

        // route.final 解不出时按代理。
        val finalTarget = singBoxTarget(outs, route.str("final")) ?: RuleTarget.PROXY
        return RuleConversion(out, finalTarget, total, skipped)
    }

    private fun JsonObject.str(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.strList(key: String): List<String> = when (val v = get(key)) {
        is JsonArray -> v.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        is JsonPrimitive -> listOfNotNull(v.contentOrNull)
        else -> emptyList()
    }

    private fun JsonObject.intList(key: String): List<Int> = when (val v = get(key)) {
        is JsonArray -> v.mapNotNull { (it as? JsonPrimitive)?.intOrNull }
        is JsonPrimitive -> listOfNotNull(v.intOrNull)
        else -> emptyList()
    }

    /** sing-box 出站 tag 解到最终动作: direct/block 直接落, dns 返回 null, selector 沿 default(缺省取首个候选)递归, 其余、找不到或环路按代理。 */
    private fun singBoxTarget(
        outs: Map<String, JsonObject>,
        tag: String?,
        seen: MutableSet<String> = HashSet(),
    ): RuleTarget? {
        if (tag.isNullOrEmpty()) return RuleTarget.PROXY
        val o = outs[tag] ?: return RuleTarget.PROXY
        if (!seen.add(tag)) return RuleTarget.PROXY
        return when (o.str("type")) {
            "direct" -> RuleTarget.DIRECT
            "block" -> RuleTarget.REJECT
            "dns" -> null
            "selector" -> singBoxTarget(outs, o.str("default") ?: o.strList("outbounds").firstOrNull(), seen)
            else -> RuleTarget.PROXY // 其它类型按代理节点
        }
    }

    /** 从 rule_set 的 tag / url / path 认出国内名单, 返回 geosite-cn 或 geoip-cn, 认不出返回 null。 */
    private fun cnListOf(ruleSets: Map<String, JsonObject>, tag: String): String? {
        val def = ruleSets[tag]
        val names = listOfNotNull(tag, def?.str("url"), def?.str("path"))
            .map { it.lowercase().substringAfterLast('/').removeSuffix(".srs").removeSuffix(".json") }
        return when {
            names.any { it == "geosite-cn" || it == "geosite-geolocation-cn" || it == "geosite-china" } -> "geosite-cn"
            names.any { it == "geoip-cn" || it == "geoip-china" } -> "geoip-cn"
            else -> null
        }
    }

    private fun MutableMap<String, Int>.count(why: String) { this[why] = (get(why) ?: 0) + 1 }

    // 能处理的规则键; 其它键整条按"无法落词条"跳过
    private val SING_BOX_KEYS = setOf(
        "type", "action", "outbound", "invert",
        "domain", "domain_suffix", "domain_keyword", "domain_regex",
        "ip_cidr", "source_ip_cidr", "ip_is_private",
        "rule_set",
        "port", "port_range",
        "network",
    )
    // 这些动作不是匹配规则, 直接略过且不计数
    private val SING_BOX_INFRA = setOf("sniff", "hijack-dns", "resolve", "route-options")
}
