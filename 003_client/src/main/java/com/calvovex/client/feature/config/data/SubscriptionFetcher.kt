/*
 * Suspending contract that fetches a subscription URL and returns its FetchOutcome.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.subscription.FetchOutcome

interface SubscriptionFetcher {
    suspend fun fetch(url: String): FetchOutcome
}
