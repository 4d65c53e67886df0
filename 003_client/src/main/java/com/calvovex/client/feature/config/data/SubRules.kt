/*
 * Holds an imported rule set as serializable data, built from an ImportResult by of: rules become
 * comma-joined strings, groups are copied into SubGroup values, and the sing-box route JSON is
 * kept when present.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.model.ImportResult
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * 导入订阅 / Clash 配置后的**原生**规则集——规则串 + 分流组 + sing-box 路由。
 */
@Serializable
data class SubRules(
    val rules: List<String> = emptyList(),
    val groups: List<SubGroup> = emptyList(),
    /** 导入结果中的 sing-box 路由配置。 */
    val singBox: JsonObject? = null,
) {
    /**
     * Only type, payload and policy are filtered for emptiness; options are appended as they are.
     * For example, type DOMAIN, payload a.com, empty policy and options [no-resolve] give
     * "DOMAIN,a.com,no-resolve". singBox stays null when the result has no sing-box route.
     */
    companion object {
        /** 由导入结果构建：每条规则拼成逗号分隔串，空字段略去。 */
        fun of(result: ImportResult): SubRules = SubRules(
            rules = result.rules.map { r -> listOf(r.type, r.payload, r.policy).filter { it.isNotEmpty() } + r.options }
                .map { it.joinToString(",") },
            groups = result.groups.map { SubGroup(it.name, it.type, it.members) },
            singBox = result.singBoxRoute?.config,
        )
    }
}
