package com.calvovex.client.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** 引擎读写接口 JSON（连接资料、Clash API、出口 IP）：不认识的键略过，null 不写出。 */
internal val engineJson: Json = Json { ignoreUnknownKeys = true; explicitNulls = false }

/** 读写内核配置（config.json / check.json）。 */
internal val configJson: Json = Json

/**
 * 内核配置里 Clash API 的端口与 secret：端口取 external_controller 最后一个 ':' 之后，
 * 没有 secret 时为空串。配置里没有 clash_api 或端口时抛 IllegalArgumentException。
 */
fun clashOf(config: JsonObject): Pair<Int, String> {
    val clash = (config["experimental"] as? JsonObject)?.get("clash_api") as? JsonObject
        ?: throw IllegalArgumentException("配置里没有 clash_api")
    val port = (clash["external_controller"] as? JsonPrimitive)?.contentOrNull
        ?.substringAfterLast(':')?.toIntOrNull() ?: throw IllegalArgumentException("clash_api 没有端口")
    return port to ((clash["secret"] as? JsonPrimitive)?.contentOrNull ?: "")
}
