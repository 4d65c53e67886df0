/*
 * Wraps receiver.attachReport() as a no-argument function, calling it once per invoke.
 */
package com.calvovex.client.feature.tickets

internal class AttachReportAction(private val receiver: TicketNewActions) : () -> Unit {
    override fun invoke() {
        receiver.attachReport()
    }
}
