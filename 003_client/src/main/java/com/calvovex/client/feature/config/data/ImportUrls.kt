package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.UrlCheck
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Data-layer side of the import URL check: the URLs [UrlCheck] finds in an import are fetched
 * through the injected [SubscriptionFetcher] and the outcomes are folded back in via
 * [UrlCheck.apply].
 */
internal object ImportUrls {

    /** True when [r] carries any URL that [UrlCheck] wants checked over the network. */
    fun needsCheck(r: ImportResult): Boolean = UrlCheck.urls(r).isNotEmpty()

    /**
     * Fetches every URL in [r] concurrently through [fetcher] and applies the outcomes via
     * [UrlCheck.apply]. Returns [r] unchanged when it carries no URLs.
     */
    suspend fun resolve(r: ImportResult, fetcher: SubscriptionFetcher): ImportResult {
        val urls = UrlCheck.urls(r)
        if (urls.isEmpty()) return r
        val outcomes = coroutineScope {
            // One coroutine per URL, with no limit. Because fetchOrFail turns errors into
            // outcomes, one failing URL never cancels its siblings.
            urls.map { url -> async { url to fetchOrFail(fetcher, url) } }
                .awaitAll()
        }
        // If a URL is listed twice, it is fetched twice and the later outcome wins in the map.
        return UrlCheck.apply(r, outcomes.toMap())
    }

    /** Fetches [url]; any exception other than cancellation becomes a CONNECT failure named after
     * the exception class. Cancellation is rethrown so structured concurrency works. */
    private suspend fun fetchOrFail(fetcher: SubscriptionFetcher, url: String): FetchOutcome = try {
        fetcher.fetch(url)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // simpleName is null for anonymous classes, hence the fallback.
        FetchOutcome.Failure(FetchFailure.CONNECT, e::class.simpleName ?: "Exception")
    }
}
