/*
 * Sends one HTTP request, with an optional body, through the given proxy endpoint within
 * timeoutMs, suspending until an HttpResponse arrives.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.http.HttpResponse
import com.calvovex.client.core.api.http.TunnelBody
import com.calvovex.client.engine.net.ProxyEndpoint

/** 隧道 HTTP 发送。 */
interface TunnelSender {
    suspend fun send(
        method: String,
        url: String,
        headers: List<Pair<String, String>>,
        body: TunnelBody?,
        proxy: ProxyEndpoint,
        timeoutMs: Int,
    ): HttpResponse
}
