package com.calvovex.client.importer.model

/** 一次导入的最终产物：能转换的节点/规则 + 诚实的问题清单。 */
data class ImportResult(
    val format: SourceFormat,
    val nodes: List<ImportedEntry>,
    val issues: List<ImportIssue>,
    /** 解析到的条目总数（含转换失败的），用于对账。 */
    val entryCount: Int,
    /** Clash 原始规则（尚未转换）。 */
    val rules: List<ClashRule> = emptyList(),
    /** 策略组（Select / URLTest / Fallback）。 */
    val groups: List<ProxyGroup> = emptyList(),
    /** 链式代理链。 */
    val chains: List<ChainDraft> = emptyList(),
    /** 订阅 URL，仅透传给调用方。 */
    val subscriptionUrls: List<String> = emptyList(),
    /**
     * sing-box 原生配置专用的路由。非 null 时，规则计数以它为准；
     * 为 null 时走 [rules]。
     */
    val singBoxRoute: SingBoxRoute? = null,
) {
    /**
     * Counts only converted nodes; entryCount also includes failed entries, so the two may differ.
     */
    val nodeCount: Int get() = nodes.size
    /** 实际携带的规则条数：有 sing-box 路由时取其规模，否则取 Clash 原始规则条数 */
    val ruleCount: Int get() = singBoxRoute?.ruleCount ?: rules.size
    /**
     * Follows ruleCount, so a non-null singBoxRoute with zero rules gives false even when rules is
     * non-empty.
     */
    val hasRules: Boolean get() = ruleCount > 0

    /** 按协议统计节点数：数量降序，同数按协议名升序。 */
    fun protocolSummary(): List<Pair<String, Int>> =
        nodes.groupingBy { it.node.protocolLabel }.eachCount().entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .map { it.key to it.value }
}
