package com.calvovex.client.engine

import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.importer.routing.RoutingMode

/**
 * 调用端给引擎的“服务请求”。
 */
data class ServiceRequest(
    /** 在用的服务配置。 */
    val profile: ConnectProfile,
    /** 同步用的 ETag（可为 null）。 */
    val etag: String? = null,
    /** 「配置来源」标记，默认 fresh。 */
    val profileSource: String = "fresh",
    val mode: RoutingMode = RoutingMode.SMART,
    val net: NetContext = NetContext(),
    val trigger: String = "user",
    /** 可选的配置来源。 */
    val source: ProfileSource? = null,
)
