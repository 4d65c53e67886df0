package com.calvovex.client.engine.config

import kotlinx.serialization.json.JsonObject

/** 链的一跳：名称 + 出站配置。 */
data class HopSpec(val name: String, val outbound: JsonObject, val endpoint: Boolean = false)
