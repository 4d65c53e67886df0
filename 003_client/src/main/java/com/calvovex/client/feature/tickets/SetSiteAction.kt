/*
 * Forwards each string given to invoke, unchanged, to receiver.setSite.
 */
package com.calvovex.client.feature.tickets

internal class SetSiteAction(private val receiver: TicketNewActions) : (String) -> Unit {
    override fun invoke(p0: String) {
        receiver.setSite(p0)
    }
}
