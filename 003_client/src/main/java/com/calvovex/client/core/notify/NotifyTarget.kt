/*
 * Destinations a notification can point to: a service or ticket by id, or a fixed page.
 */
package com.calvovex.client.core.notify

sealed interface NotifyTarget {
    data class Service(val serviceId: Long) : NotifyTarget
    data object TicketList : NotifyTarget
    data class Ticket(val ticketId: Long) : NotifyTarget
    data object Notices : NotifyTarget
    data object UpdatePage : NotifyTarget
}
