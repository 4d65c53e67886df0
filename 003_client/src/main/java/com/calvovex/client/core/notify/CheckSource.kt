/*
 * Declares the suspending reads an evaluator pass uses: sign-in state plus four data reads, each
 * of which returns a nullable result.
 */
package com.calvovex.client.core.notify

import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.api.contract.ServiceSummary
import com.calvovex.client.core.api.contract.TicketSummary

/** The data the evaluators read. */
interface CheckSource {
    suspend fun signedIn(): Boolean
    /**
     * Nullable, so an implementation can report no config rather than a value.
     */
    suspend fun appConfig(): AppConfig?
    suspend fun notificationSettings(): NotificationSettings?
    suspend fun services(): List<ServiceSummary>?
    suspend fun openTickets(): List<TicketSummary>?
}
