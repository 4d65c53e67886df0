package com.calvovex.client.core.notify

import com.calvovex.client.core.api.contract.AppUpdate
import com.calvovex.client.core.api.contract.Notice
import com.calvovex.client.core.api.contract.ServiceSummary
import com.calvovex.client.core.api.contract.TicketSummary
import com.calvovex.client.core.update.UpdateKind
import com.calvovex.client.core.update.UpdateRules

/**
 * Pure rules turning the checked data into events. Each key names one occurrence (a build, a
 * notice, an expiry stage, a traffic period, a reply), so [FiredKeys] lets each fire once.
 */
object NotifyRules {
    /** Expiry reminders at these many LA days left (and on the day itself). */
    private val EXPIRY_DAYS = listOf(7, 3, 1, 0)

    fun update(update: AppUpdate?, installedBuild: Int, texts: NotifyTexts): NotifyEvent? {
        if (update == null || UpdateRules.kind(update, installedBuild) == UpdateKind.None) return null
        val t = texts.update(update.latestVersion, update.sizeBytes, update.releaseNotes)
        return NotifyEvent("update:${update.latestBuild}", NotifyChannel.Update, t.title, t.body, NotifyTarget.UpdatePage)
    }

    /** Notices for everyone or for one of [serviceIds] that have not ended yet. */
    fun notices(
        notices: List<Notice>,
        serviceIds: Set<Long>,
        now: Long,
        calendar: NotifyCalendar,
        texts: NotifyTexts,
    ): List<NotifyEvent> = notices.mapNotNull { n ->
        val ids = n.serviceIds
        if (!ids.isNullOrEmpty() && ids.none { it in serviceIds }) return@mapNotNull null
        val ends = n.endsAt?.let(calendar::epochMs)
        if (ends != null && ends <= now) return@mapNotNull null
        val t = texts.notice(n.title, n.body, n.periodDisplay)
        NotifyEvent("notice:${n.id}", NotifyChannel.Notice, t.title, t.body, NotifyTarget.Notices)
    }

    fun expiry(
        services: List<ServiceSummary>,
        now: Long,
        calendar: NotifyCalendar,
        texts: NotifyTexts,
    ): List<NotifyEvent> = services.mapNotNull { s ->
        val at = calendar.epochMs(s.expiresAt) ?: return@mapNotNull null
        val daysLeft = (calendar.laDay(at) - calendar.laDay(now)).toInt()
        // Already expired, or not yet within the first stage.
        val stage = EXPIRY_DAYS.lastOrNull { daysLeft in 0..it } ?: return@mapNotNull null
        val t = texts.expiry(s.name, daysLeft, s.expiresDisplay, s.autoRenew)
        NotifyEvent("expiry:${s.id}:${s.expiresAt}:$stage", NotifyChannel.Expiry, t.title, t.body, NotifyTarget.Service(s.id))
    }

    /** Services whose used percent reached their alert threshold, once per period and limit. */
    fun traffic(services: List<ServiceSummary>, texts: NotifyTexts): List<NotifyEvent> = services.mapNotNull { s ->
        val tr = s.traffic
        val alert = tr.alertPercent ?: return@mapNotNull null
        val percent = tr.percent ?: return@mapNotNull null
        if (percent < alert) return@mapNotNull null
        val t = texts.traffic(s.name, percent.toInt(), tr.remainingDisplay)
        NotifyEvent(
            "traffic:${s.id}:${tr.resetsAt ?: ""}:${tr.limitBytes ?: ""}",
            NotifyChannel.Traffic, t.title, t.body, NotifyTarget.Service(s.id),
        )
    }

    /** Unread tickets, once per update. */
    fun tickets(tickets: List<TicketSummary>, texts: NotifyTexts): List<NotifyEvent> =
        tickets.filter { it.unread }.map { tk ->
            val t = texts.ticket(tk.number, tk.subject)
            NotifyEvent("ticket:${tk.id}:${tk.updatedAt}", NotifyChannel.Ticket, t.title, t.body, NotifyTarget.Ticket(tk.id))
        }
}
