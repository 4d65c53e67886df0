package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.resolveUrl
import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionTransport
import com.calvovex.client.importer.subscription.TransportRequest
import com.calvovex.client.importer.subscription.TransportResult
import com.calvovex.client.platform.HttpRequest
import com.calvovex.client.platform.HttpResult
import com.calvovex.client.platform.HttpTransport
import com.calvovex.client.platform.NetworkUnavailableException
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_sub_bad_url
import com.calvovex.client.resources.config_sub_unreachable

/**
 * [SubscriptionTransport] over the cross-platform [HttpTransport]. Redirects are followed manually,
 * so [TransportRequest.maxRedirects] is honoured.
 *
 * A missing connection surfaces as [NetworkUnavailableException] and maps to
 * [TransportResult.Failed]. [TransportRequest.maxBytes] is enforced after the body is read.
 *
 * The request's headers and timeouts ride straight onto the [HttpRequest]; the body is discarded
 * on non-2xx responses and the full response headers are returned.
 */
internal class HostSubscriptionTransport(
    private val http: HttpTransport,
) : SubscriptionTransport {

    /**
     * The same headers and timeouts are sent on every hop, including to each redirect target.
     */
    override suspend fun get(request: TransportRequest): TransportResult {
        var url = request.url
        // Counts redirects already followed. With maxRedirects = 2, two redirects are followed and
        // a third 3xx comes back as a body-free Response.
        var hops = 0
        while (true) {
            val res: HttpResult = try {
                http.execute(
                    HttpRequest(
                        method = "GET",
                        url = url,
                        headers = request.headers,
                        connectTimeoutMs = request.connectTimeoutMs,
                        readTimeoutMs = request.readTimeoutMs,
                    ),
                )
            } catch (_: NetworkUnavailableException) {
                // Only a missing connection is mapped here; any other exception from execute
                // propagates to the caller.
                return TransportResult.Failed(
                    FetchOutcome.Failure(
                        FetchFailure.CONNECT,
                        Texts.getString(Res.string.config_sub_unreachable),
                    ),
                )
            }

            // Follow redirects manually so maxRedirects is honoured. A non-absolute Location
            // resolves against the current URL; an exhausted hop budget stops at the 3xx rather
            // than looping forever.
            val location = res.header("Location")
            // A 3xx without a Location header is not followed and is returned like any other
            // non-2xx status.
            if (res.status in 300..399 && location != null && hops < request.maxRedirects) {
                // A Location that cannot be resolved ends the fetch with BAD_URL rather than
                // returning the 3xx.
                url = resolveUrl(url, location) ?: return TransportResult.Failed(
                    FetchOutcome.Failure(FetchFailure.BAD_URL, Texts.getString(Res.string.config_sub_bad_url)),
                )
                hops++
                continue
            }

            // Body-free on non-2xx: only the status and headers are passed on.
            if (res.status !in 200..299) return TransportResult.Response(res.status, res.headers, ByteArray(0))

            // Size cap: enforced on the buffered body.
            if (res.body.size > request.maxBytes) return TransportResult.TooLarge
            // The cap is strict: a body of exactly maxBytes bytes is still returned.
            return TransportResult.Response(res.status, res.headers, res.body)
        }
    }
}
