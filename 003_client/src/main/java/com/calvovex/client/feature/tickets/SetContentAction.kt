/*
 * Forwards each string given to invoke, unchanged, to receiver.setContent.
 */
package com.calvovex.client.feature.tickets

internal class SetContentAction(private val receiver: TicketNewActions) : (String) -> Unit {
    override fun invoke(p0: String) {
        receiver.setContent(p0)
    }
}
