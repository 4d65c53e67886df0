package com.calvovex.client.importer.routing

/** 路由规则的转换结果。 */
data class RuleConversion(
    val rules: List<RouteRule>,
    val final: RuleTarget,
    val total: Int,
    /** 规则 key（如 "domain_regex"）→ 跳过条数 */
    val skipped: Map<String, Int>,
) {
    val skippedCount: Int get() = skipped.values.sum()

    /** 零跳过返回 null；否则「有 N 条规则不支持，已跳过」 */
    fun skippedText(): String? =
        if (skippedCount == 0) null else "有 $skippedCount 条规则不支持，已跳过"
}
