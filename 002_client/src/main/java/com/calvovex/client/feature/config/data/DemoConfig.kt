/*
 * Implements the demo configuration contract by delegation. Subscription URL matching and fetching
 * go to DemoSubscriptions, while seeding, latency overrides and handshake rejections come from
 * DemoSeed.
 */
package com.calvovex.client.feature.config.data

import androidx.compose.runtime.internal.StabilityInferred
import com.calvovex.client.importer.subscription.FetchOutcome

@StabilityInferred(parameters = 1)
object DemoConfig : ConfigDemo {

    override fun handles(url: String): Boolean = DemoSubscriptions.handles(url)

    override fun fetch(url: String): FetchOutcome = DemoSubscriptions.fetch(url)

    /**
     * Passes the caller's timestamp and optional proxy service id straight to DemoSeed.build.
     */
    override fun seed(now: Long, proxyServiceId: String?): ConfigSeed =
        DemoSeed.build(now, proxyServiceId)

    override val latencyOverrides: Map<String, Int> get() = DemoSeed.latencyOverrides
    override val handshakeRejected: Set<String> get() = DemoSeed.handshakeRejected
}
