/*
 * Builds notification title and body text from raw values for each kind, so implementations own
 * the wording while callers pass only the data.
 */
package com.calvovex.client.core.notify

/**
 * 通知文案的可替换接口。
 */
interface NotifyTexts {
    fun update(version: String, sizeBytes: Long?, notes: String?): NotifyText
    fun notice(title: String, body: String?, period: String?): NotifyText
    fun expiry(serviceName: String, daysLeft: Int, dateDisplay: String, autoRenew: Boolean): NotifyText
    fun traffic(serviceName: String, percent: Int, remaining: String?): NotifyText
    fun ticket(number: String, subject: String): NotifyText
}
