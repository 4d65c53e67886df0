package com.calvovex.client.engine.config

import com.calvovex.client.importer.routing.RoutingMode

/** 路由模式的**已应用结果**。 */
data class RoutingApplied(
    val requested: RoutingMode,
    val mode: RoutingMode,
    val rulesUsed: Int? = null,
    val rulesSkipped: Int? = null,
    val skippedByType: Map<String, Int> = emptyMap(),
    val note: String? = null,
)
