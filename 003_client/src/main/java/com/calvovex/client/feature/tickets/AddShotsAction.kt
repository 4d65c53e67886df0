/*
 * Adapts receiver.addShots() to a no-argument function type, forwarding each invoke call.
 */
package com.calvovex.client.feature.tickets

internal class AddShotsAction(private val receiver: TicketNewActions) : () -> Unit {
    override fun invoke() {
        receiver.addShots()
    }
}
