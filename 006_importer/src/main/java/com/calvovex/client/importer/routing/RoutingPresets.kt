/*
 * Decides which routing modes a selected node offers, and falls back to SMART when the chosen mode
 * is not among them.
 */
package com.calvovex.client.importer.routing

/** 路由模式的可用性与有效性判定。 */
object RoutingPresets {
    val DEFAULT: RoutingMode = RoutingMode.SMART

    /** 给定选中节点是否带订阅规则与是否链路，返回可用模式列表。 */
    fun available(selectedHasSubscriptionRules: Boolean, isChain: Boolean): List<RoutingMode> =
        if (selectedHasSubscriptionRules && !isChain)
            /**
             * Only a non-chain node carrying subscription rules gets all three; a chain with rules
             * still gets just SMART and GLOBAL.
             */
            listOf(RoutingMode.SMART, RoutingMode.GLOBAL, RoutingMode.SUBSCRIPTION_RULES)
        else
            listOf(RoutingMode.SMART, RoutingMode.GLOBAL)

    /** 所选模式不可用时回退到默认模式。 */
    fun effective(chosen: RoutingMode, selectedHasSubscriptionRules: Boolean, isChain: Boolean): RoutingMode =
        if (chosen in available(selectedHasSubscriptionRules, isChain)) chosen else DEFAULT
}
