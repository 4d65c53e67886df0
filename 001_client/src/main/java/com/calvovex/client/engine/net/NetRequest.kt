package com.calvovex.client.engine.net

/** HTTP request parameters; [method] defaults to GET and [headers] to none. */
data class NetRequest(
    val url: String,
    val timeoutMs: Long,
    val proxy: ProxyEndpoint? = null,
    val method: String = "GET",
    val maxBody: Int = 256 * 1024,
    val discardBody: Boolean = false,
    val headers: Map<String, String> = emptyMap(),
)
