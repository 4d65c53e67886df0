package com.calvovex.client.engine.net

/** HTTP request parameters; [method] defaults to GET and [headers] to none. */
data class NetRequest(
    val url: String,
    val timeoutMs: Long,
    val proxy: ProxyEndpoint? = null,
    val method: String = "GET",
    val maxBytes: Int = 256 * 1024,
    val discardBody: Boolean = false,
    val headers: Map<String, String> = emptyMap(),
    /** Tries in all; a failed try is repeated until this many have run. */
    val attempts: Int = 1,
    val resetStream: Boolean = false,
    val omitDns: Boolean = false,
    /** [timeoutMs] bounds each wait for data rather than the whole request. */
    val timeoutIsIdle: Boolean = false,
    /** Redirects followed at most; 0 returns the 3xx reply as is. */
    val maxRedirects: Int = 0,
    /** Sends HEAD instead of [method]. */
    val headOnly: Boolean = false,
)
