package com.calvovex.client.platform

/** 引擎运行期的 core 侧配置。 */
data class CoreSetup(
    val tunInbound: Boolean,
    val autoDetectInterface: Boolean,
    /** RuleSet 目录；可为 null。 */
    val ruleSetDir: String?,
    /** 自身进程免自引流规则；无则为 null。 */
    val selfBypass: SelfBypass? = null,
)
