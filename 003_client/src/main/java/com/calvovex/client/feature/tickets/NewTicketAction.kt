/*
 * Wraps ThreadActions.newTicket in a no-argument function value for use as a callback.
 */
package com.calvovex.client.feature.tickets

internal class NewTicketAction(private val actions: ThreadActions): () -> Unit {
    override fun invoke() {
        actions.newTicket()
    }
}
