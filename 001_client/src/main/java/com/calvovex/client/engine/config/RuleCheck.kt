/*
 * Filters route rules down to what the engine can use. It strips rule-set names, regexes and CIDRs
 * that fail their checks, then drops whole rules with bad ports or network, or with no conditions
 * left. Every stripped item or dropped rule is tallied under a reason label in the order first
 * seen.
 */
package com.calvovex.client.engine.config

import com.calvovex.client.engine.net.IpLiteral
import com.calvovex.client.importer.routing.RouteRule

/**
 * 路由规则的逐条可用性检查。正则按 Go regexp/RE2 的能力预判:
 * 后向引用 / 先行断言 / 条件组 / 占有量词等 RE2 不支持的写法,只在命中标记字面量时判坏,
 * 宁可漏判不误判。
 */
internal object RuleCheck {
    /**
     * A regex that contains any of these substrings anywhere is rejected before compilation is
     * tried.
     */
    private val notInRe2 = listOf(
        "(?=", "(?!", "(?<=", "(?<!", "(?>", "(?(",
        "\\k<", "\\Z", "\\G", "\\R", "\\h", "\\H", "\\X", "\\K",
        "*+", "++", "?+", "}+",
    )
    /**
     * Matches a backslash followed by 1-9, so "(a)\1" is rejected.
     */
    private val backRef = Regex("""\\[1-9]""")

    data class Result(val rules: List<RouteRule>, val dropped: Map<String, Int>) {
        // Totals the counts across all reasons, so {"正则"=2, "端口"=1} gives 3.
        val droppedCount: Int get() = dropped.values.sum()
    }

    fun usable(rules: List<RouteRule>, ruleSetsUsable: Boolean): Result {
        val dropped = LinkedHashMap<String, Int>()
        val out = ArrayList<RouteRule>()
        for (r0 in rules) {
            // When ruleSetsUsable is false, every rule-set entry is stripped; otherwise only the
            // two cn names survive.
            val sets = r0.ruleSet.filter { ruleSetsUsable && (it == "geosite-cn" || it == "geoip-cn") }
            val regex = r0.domainRegex.filter { goRegexOk(it) }
            val cidr = r0.ipCidr.filter { cidrOk(it) }
            val src = r0.sourceIpCidr.filter { cidrOk(it) }
            // Each count is the original size minus the filtered size, and zero entries are
            // discarded, so an empty list means nothing was stripped.
            val removed = listOf(
                "规则集" to (r0.ruleSet.size - sets.size),
                "正则" to (r0.domainRegex.size - regex.size),
                "IP 段" to (r0.ipCidr.size - cidr.size),
                "来源 IP 段" to (r0.sourceIpCidr.size - src.size),
            ).filter { it.second > 0 }
            // Stripped items are counted even if the rule itself is kept later.
            removed.forEach { (why, n) -> usableDrop(dropped, why, n) }
            val r = r0.copy(domainRegex = regex, ipCidr = cidr, sourceIpCidr = src, ruleSet = sets)
            // The first matching branch wins, so a rule with a bad port is counted under "端口" even
            // if its network is also invalid.
            when {
                r.port.any { it !in 0..65535 } ||
                    r.portRange.any { !portRangeOk(it) } ->
                    usableDrop(dropped, "端口")
                r.network != null && r.network != "tcp" && r.network != "udp" ->
                    usableDrop(dropped, "网络")
                // 来源 IP 段全部被滤掉的规则直接丢弃,失败项已在上面记账。
                r0.sourceIpCidr.isNotEmpty() && src.isEmpty() -> Unit
                // 目标条件全部被滤掉的规则同样丢弃,避免只剩端口/网络等条件而放宽匹配。
                (r0.ruleSet.isNotEmpty() || r0.domainRegex.isNotEmpty() || r0.ipCidr.isNotEmpty()) &&
                    sets.isEmpty() && regex.isEmpty() && cidr.isEmpty() &&
                    r.domain.isEmpty() && r.domainSuffix.isEmpty() && r.domainKeyword.isEmpty() &&
                    !r.ipIsPrivate -> Unit
                !hasCondition(r) -> {
                    // 本条已有剥除项记账时,不再额外记一笔"空规则"。
                    if (removed.isEmpty()) usableDrop(dropped, "空规则")
                }
                else -> out.add(r)
            }
        }
        return Result(out, dropped)
    }

    /** 过滤后是否还有匹配条件:domain 家族 / ipCidr / ruleSet / ipIsPrivate / 来源 IP 段 /
     *  端口 / 网络 / 进程,任一非空即为 true。 */
    fun hasCondition(r: RouteRule): Boolean =
        r.domain.isNotEmpty() ||
            r.domainSuffix.isNotEmpty() ||
            r.domainKeyword.isNotEmpty() ||
            r.domainRegex.isNotEmpty() ||
            r.ipCidr.isNotEmpty() ||
            r.ruleSet.isNotEmpty() ||
            r.ipIsPrivate ||
            r.sourceIpCidr.isNotEmpty() ||
            r.port.isNotEmpty() ||
            r.portRange.isNotEmpty() ||
            r.network != null ||
            r.processName.isNotEmpty()

    fun goRegexOk(re: String): Boolean {
        // Empty patterns and patterns with a blacklisted marker or a numeric back-reference fail
        // without compiling.
        if (re.isEmpty() || notInRe2.any { it in re } || backRef.containsMatchIn(re)) return false
        // Go 的 (?P<name>..) 命名组替成 Java 的 (?<name>..),只为做一次编译验证。
        return runCatching { Regex(re.replace("(?P<", "(?<")) }.isSuccess
    }

    fun cidrOk(s: String): Boolean {
        val ip = s.substringBefore('/')
        val bits = if ('/' in s) s.substringAfter('/').toIntOrNull() ?: return false else null
        val v4 = Regex("""^(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})$""").matchEntire(ip)
        return when {
            v4 != null ->
                v4.groupValues.drop(1).all { it.toInt() in 0..255 } &&
                    (bits == null || bits in 0..32)
            ':' in ip && ip.matches(Regex("""^[0-9A-Fa-f:.]+$""")) ->
                IpLiteral.parseV6(ip) != null && (bits == null || bits in 0..128)
            else -> false
        }
    }

    /**
     * A missing bound takes a default: "1000:" gives 1000..65535 and ":80" gives 0..80. A value
     * with no colon, such as "80", is rejected.
     */
    private fun portRangeOk(s: String): Boolean {
        val a = s.substringBefore(':', "").ifEmpty { "0" }.toIntOrNull() ?: return false
        val b = s.substringAfter(':', "").ifEmpty { "65535" }.toIntOrNull() ?: return false
        return ':' in s && a in 0..65535 && b in 0..65535 && a <= b
    }

    /**
     * Values of n of 0 or less are ignored, and repeated reasons add to the existing count.
     */
    private fun usableDrop(dropped: LinkedHashMap<String, Int>, why: String, n: Int = 1) {
        if (n > 0) dropped[why] = (dropped[why] ?: 0) + n
    }
}
