/*
 * Routes a subscription fetch through up to three steps in fixed order: the demo, then the
 * cleartext host check, then the client.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.urlHost
import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionClient
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_http_blocked
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 订阅拉取：demo 能处理的 URL 走假响应，其余交给 client。
 * 在任何网络请求之前先检查 cleartext 白名单，http 且 host 不在白名单内时直接返回 BAD_URL。
 */
class DefaultSubscriptionFetcher(
    private val demo: ConfigDemo?,
    private val cleartextAllowed: (host: String) -> Boolean,
    private val client: SubscriptionClient,
) : SubscriptionFetcher {
    override suspend fun fetch(url: String): FetchOutcome {
        // The demo check comes first, so an http URL that the demo handles is never blocked by the
        // cleartext rule.
        if (demo != null && demo.handles(url)) {
            delay(700)
            return withContext(Dispatchers.Default) { demo.fetch(url) }
        }
        if (cleartextBlocked(url)) {
            return FetchOutcome.Failure(FetchFailure.BAD_URL, Texts.getString(Res.string.config_http_blocked))
        }
        return client.fetch(url)
    }

    private fun cleartextBlocked(url: String): Boolean {
        val trimmed = url.trim()
        if (!trimmed.startsWith("http://", ignoreCase = true)) return false
        // If no host can be parsed, the URL is not blocked and falls through to client.fetch.
        val host = urlHost(trimmed) ?: return false
        return !cleartextAllowed(host)
    }
}
