package com.calvovex.client.importer.subscription

interface SubscriptionTransport {
    /**
     * Null is a possible result, so callers must handle it.
     */
    suspend fun get(request: TransportRequest): TransportResult?
}
