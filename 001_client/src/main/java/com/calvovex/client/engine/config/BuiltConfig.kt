package com.calvovex.client.engine.config

import com.calvovex.client.importer.routing.RoutingMode
import kotlinx.serialization.json.JsonObject

/** 一次构建的产物：配置文档 + 出口标签 + 实际应用的路由。 */
data class BuiltConfig(
    val json: JsonObject,
    val mode: RoutingMode,
    val proxyTag: String,
    val hopTags: List<String> = emptyList(),
    val routing: RoutingApplied = RoutingApplied(mode, mode),
)
