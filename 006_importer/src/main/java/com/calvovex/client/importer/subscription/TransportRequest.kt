package com.calvovex.client.importer.subscription

/**
 * 抓取请求。
 */
data class TransportRequest(
    val url: String,
    val headers: Map<String, String>,
    val proxy: ProxyAddress?,
    val connectTimeoutMs: Int,
    val readTimeoutMs: Int,
    /** 响应体上限（字节） */
    val maxBytes: Int,
    val maxRedirects: Int
)
