/*
 * Builds a sing-box-backed LiveCore. The SingBoxRunner is wrapped as its CoreRunner, and a
 * JvmCoreNet is made from the platform's trusted certificates and node DNS. A tunnel sender that
 * goes through TunnelHttp and a direct-site probe are preset. The runner's log becomes the core
 * log, and stopNow calls the runner's stop. The remaining arguments are passed through unchanged.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.http.HttpResponse
import com.calvovex.client.core.api.http.TunnelBody
import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.SingBoxCoreRunner
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.JvmCoreNet
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.runner.SingBoxRunner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * sing-box 实现的 [LiveCore]：用 [SingBoxCoreRunner] 包 [SingBoxRunner]，建 [JvmCoreNet]，预置经 [TunnelHttp] 的隧道发送
 * 与 [jvmDirectSite] 直连探测；核心日志取自 runner，stopNow 接 `runner.stop()`。
 */
fun LiveCore(
    runner: SingBoxRunner,
    platform: PlatformOptions,
    checker: CoreChecker,
    prepare: () -> Boolean = { true },
    systemTunnel: SystemTunnel? = null,
    isMainThread: () -> Boolean = { false },
    warn: (String) -> Unit = {},
): LiveCore =
    LiveCore(
        SingBoxCoreRunner(runner),
        // 节点 DNS 与可信根取自 [PlatformOptions]
        JvmCoreNet(platform.trustedCertificates, platform.nodeDns),
        platform,
        checker,
        prepare,
        systemTunnel,
        isMainThread,
        warn,
        tunnelSender = object : TunnelSender {
            // TunnelHttp.send runs on Dispatchers.IO, so a coroutine on another dispatcher
            // suspends instead of blocking its thread while the proxied request runs.
            override suspend fun send(
                method: String, url: String, headers: List<Pair<String, String>>, body: TunnelBody?,
                proxy: ProxyEndpoint, timeoutMs: Int,
            ): HttpResponse =
                withContext(Dispatchers.IO) { TunnelHttp.send(method, url, headers, body, proxy, timeoutMs) }
        },
        directSite = ::jvmDirectSite,
        coreLog = runner.log,
        stopNow = { runner.stop() },
    )

/**
 * 默认**直连**站点探测：HTTP GET https://host，**不经代理**，测状态码 + 延迟；状态码 ≥ 400→`http_error`。
 * DNS 失败→`dns_failed`；超时→`timeout`；拒绝→`refused`；TLS→`tls_failed`；其它 IO：消息含 reset→`reset`，否则→`refused`。
 */
private suspend fun jvmDirectSite(host: String): SiteResult = withContext(Dispatchers.IO) {
    // The start time is taken before the connection opens, so totalMs covers DNS, connect, TLS and
    // the wait for the response status.
    val t0 = System.currentTimeMillis()
    // SSLException, ConnectException, UnknownHostException and SocketTimeoutException are
    // IOException subclasses, so the IOException catch only gets the rest. Only ok, http_error and
    // timeout record totalMs. Exceptions that are not IOExceptions propagate.
    try {
        val c =
            (java.net.URL("https://$host/").openConnection() as java.net.HttpURLConnection)
                .apply {
                // With redirects off, a 3xx status is kept as it is and counts as ok.
                connectTimeout = 8_000; readTimeout = 8_000; instanceFollowRedirects = false; requestMethod = "GET"
                }
        // Reading responseCode performs the connect and request, so network failures are thrown
        // here. For example, 301 gives ok and 403 gives http_error.
        val code = c.responseCode
        // The response body is never read; only the status matters.
        c.disconnect()
        SiteResult("direct", if (code < 400) "ok" else "http_error", httpStatus = code, totalMs = (System.currentTimeMillis() - t0).toInt())
    } catch (e: java.net.UnknownHostException) { SiteResult("direct", "dns_failed", error = e.javaClass.simpleName) }
    catch (e: java.net.SocketTimeoutException) { SiteResult("direct", "timeout", totalMs = (System.currentTimeMillis() - t0).toInt(), error = e.javaClass.simpleName) }
    catch (e: java.net.ConnectException) { SiteResult("direct", "refused", error = e.javaClass.simpleName) }
    catch (e: javax.net.ssl.SSLException) { SiteResult("direct", "tls_failed", error = e.javaClass.simpleName) }
    catch (e: java.io.IOException) { SiteResult("direct", if (e.message?.contains("reset", true) == true) "reset" else "refused", error = e.javaClass.simpleName) }
}
