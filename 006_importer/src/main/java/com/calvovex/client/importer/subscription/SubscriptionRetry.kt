package com.calvovex.client.importer.subscription

/**
 * Retry schedule for subscriptions whose refresh failed. The delay is in minutes.
 *  - first failure -> retry in 5 min
 *  - second failure -> retry in 30 min
 *  - any other count -> no short retry
 */
object SubscriptionRetry {
    /**
     * Zero, negative and three or more failures all give null.
     */
    fun nextDelayMinutes(failuresSoFar: Int): Int? = when (failuresSoFar) {
        1 -> 5
        2 -> 30
        else -> null
    }
}
