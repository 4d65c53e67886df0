/*
 * Turns notification data into NotifyText by looking up string resources through Texts.getString
 * and filling in their arguments. Each method picks one resource per case, such as whether days
 * remain or a remaining amount is known. The object holds no state, so its methods can be called
 * in any order.
 */
package com.calvovex.client.core.notify

import com.calvovex.client.core.util.Bytes
import com.calvovex.client.core.util.Texts
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.notify_expiry_body
import com.calvovex.client.resources.notify_expiry_body_auto
import com.calvovex.client.resources.notify_expiry_days
import com.calvovex.client.resources.notify_expiry_today
import com.calvovex.client.resources.notify_ticket_title
import com.calvovex.client.resources.notify_traffic_body
import com.calvovex.client.resources.notify_traffic_body_plain
import com.calvovex.client.resources.notify_traffic_title
import com.calvovex.client.resources.notify_update_body
import com.calvovex.client.resources.update_new_version

/**
 * [NotifyTexts] 的默认实现，文案取自本模块资源。
 */
object ResNotifyTexts : NotifyTexts {
    override fun update(version: String, sizeBytes: Long?, notes: String?): NotifyText {
        val title = Texts.getString(Res.string.update_new_version, version)
        // The size text and trimmed notes are joined with " · ", and each is dropped when null or
        // blank. For example, a null size with notes "  " leaves an empty string, so the generic
        // update body is used instead.
        val body = listOfNotNull(
            sizeBytes?.let { Bytes.size(it) },
            notes?.trim()?.takeIf { it.isNotEmpty() },
        ).joinToString(" · ").ifEmpty { Texts.getString(Res.string.notify_update_body) }
        return NotifyText(title, body)
    }

    /**
     * The period comes first and the body second, on separate lines. A blank body is dropped, and
     * when both are null the body is empty.
     */
    override fun notice(title: String, body: String?, period: String?): NotifyText =
        NotifyText(title, listOfNotNull(period, body?.trim()?.takeIf { it.isNotEmpty() }).joinToString("\n"))

    override fun expiry(serviceName: String, daysLeft: Int, dateDisplay: String, autoRenew: Boolean): NotifyText {
        // Zero or negative days take the "today" wording, while 3 days left selects the days
        // wording with 3 as an argument.
        val title = if (daysLeft <= 0) Texts.getString(Res.string.notify_expiry_today, serviceName)
        else Texts.getString(Res.string.notify_expiry_days, serviceName, daysLeft)
        val body = Texts.getString(
            if (autoRenew) Res.string.notify_expiry_body_auto else Res.string.notify_expiry_body,
            dateDisplay,
        )
        return NotifyText(title, body)
    }

    override fun traffic(serviceName: String, percent: Int, remaining: String?): NotifyText {
        val title = Texts.getString(Res.string.notify_traffic_title, serviceName, percent)
        val body = if (remaining != null)
            Texts.getString(Res.string.notify_traffic_body, remaining)
        else Texts.getString(Res.string.notify_traffic_body_plain)
        return NotifyText(title, body)
    }

    override fun ticket(number: String, subject: String): NotifyText =
        NotifyText(Texts.getString(Res.string.notify_ticket_title, number), subject)
}
