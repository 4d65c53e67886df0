package com.calvovex.client.engine

import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.importer.routing.RuleConversion

/**
 * Input to [ConnectEngine.connectHops]: the ordered hop chain plus the routing,
 * probe URLs, expected exits and timeout to run it with.
 */
data class HopsRequest(
    val subject: String,
    val hops: List<HopSpec>,
    val mode: RoutingMode = RoutingMode.SMART,
    val conversion: RuleConversion? = null,
    val latencyUrl: String = ConnectEngine.DEFAULT_LATENCY_URL,
    val exitIpUrl: String? = null,
    val expectedExit: List<String> = emptyList(),
    val trigger: String = "user",
    val timeoutMs: Long = 8000,
    val net: NetContext = NetContext(),
)
