/*
 * Turns a NotifyTarget into the link a notification carries and back. encode appends a path word
 * to PREFIX, plus an id for Service and Ticket, and decode reverses it, so both must keep the same
 * words.
 */
package com.calvovex.client.core.notify

/** The link a notification carries to its [NotifyTarget], e.g. `calvovex://notify/ticket/12`. */
object NotifyLinks {
    private const val PREFIX = "calvovex://notify/"

    fun encode(target: NotifyTarget): String = PREFIX + when (target) {
        is NotifyTarget.Service -> "service/${target.serviceId}"
        is NotifyTarget.Ticket -> "ticket/${target.ticketId}"
        NotifyTarget.TicketList -> "tickets"
        NotifyTarget.Notices -> "notices"
        NotifyTarget.UpdatePage -> "update"
    }

    /** Null for a missing or foreign link. */
    fun decode(link: String?): NotifyTarget? {
        val path = link?.trim()?.takeIf { it.startsWith(PREFIX) }?.removePrefix(PREFIX) ?: return null
        // A missing or non-Long id gives null, so ticket/abc decodes to null while tickets/5 still
        // decodes to TicketList.
        val id = path.substringAfter('/', "").toLongOrNull()
        return when (path.substringBefore('/')) {
            "service" -> id?.let { NotifyTarget.Service(it) }
            "ticket" -> id?.let { NotifyTarget.Ticket(it) }
            "tickets" -> NotifyTarget.TicketList
            "notices" -> NotifyTarget.Notices
            "update" -> NotifyTarget.UpdatePage
            else -> null
        }
    }
}
