/*
 * Declares one suspending call that turns a TransportRequest into a TransportResult.
 */
package com.calvovex.client.importer.subscription

interface SubscriptionTransport {
    suspend fun get(request: TransportRequest): TransportResult
}
