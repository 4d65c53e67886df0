/*
 * Wraps ThreadActions.retry in a no-argument function value for use as a callback.
 */
package com.calvovex.client.feature.tickets

internal class ThreadRetryAction(private val actions: ThreadActions): () -> Unit {
    override fun invoke() {
        actions.retry()
    }
}
