package com.calvovex.client.core.engine

import kotlinx.serialization.json.JsonObject

/** 单跳运行时模型。 */
data class Hop(
    val name: String,
    val protocol: String,
    val server: String,
    val port: Int,
    /** 该跳的 outbound 配置片段。 */
    val outbound: JsonObject,
    val udp: Boolean = true,
    val serviceId: String? = null,
    /** 出口预期 IP。 */
    val expectedExitIp: String? = null,
)
