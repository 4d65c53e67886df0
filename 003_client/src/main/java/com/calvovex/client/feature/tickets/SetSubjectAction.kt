/*
 * Forwards each string given to invoke, unchanged, to receiver.setSubject.
 */
package com.calvovex.client.feature.tickets

internal class SetSubjectAction(private val receiver: TicketNewActions) : (String) -> Unit {
    override fun invoke(p0: String) {
        receiver.setSubject(p0)
    }
}
