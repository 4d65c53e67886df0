package com.calvovex.client.importer.routing

/** 一条路由规则 = 一组匹配条件 + 目标。 */
data class RouteRule(
    val target: RuleTarget,
    val domain: List<String> = emptyList(),
    val domainSuffix: List<String> = emptyList(),
    val domainKeyword: List<String> = emptyList(),
    val domainRegex: List<String> = emptyList(),
    val ipCidr: List<String> = emptyList(),
    val sourceIpCidr: List<String> = emptyList(),
    val ruleSet: List<String> = emptyList(),
    val ipIsPrivate: Boolean = false,
    // 以下字段有值时规则不可合并（见 [mergeable]）。
    val port: List<Int> = emptyList(),
    val portRange: List<String> = emptyList(),
    val network: String? = null,
    val processName: List<String> = emptyList(),
) {
    /** 不含端口、网络、来源 IP 与进程条件时可合并。 */
    val mergeable: Boolean
        get() = port.isEmpty() && portRange.isEmpty() && network == null &&
            sourceIpCidr.isEmpty() && processName.isEmpty()

    /** 拼接两条规则的域名与 IP 条件（先本条后 o），ruleSet 去重；target 及其余字段取自本条。 */
    fun merge(o: RouteRule) = copy(
        domain = domain + o.domain,
        domainSuffix = domainSuffix + o.domainSuffix,
        domainKeyword = domainKeyword + o.domainKeyword,
        domainRegex = domainRegex + o.domainRegex,
        ipCidr = ipCidr + o.ipCidr,
        ruleSet = (ruleSet + o.ruleSet).distinct(),
        ipIsPrivate = ipIsPrivate || o.ipIsPrivate,
    )
}
