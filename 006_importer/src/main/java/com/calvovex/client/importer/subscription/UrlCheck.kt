/*
 * Turns WEB_URL issues into subscriptions when a fetch proves them to be subscriptions. urls
 * chooses which addresses to fetch. apply then rewrites the issues from an outcomes map keyed by
 * those addresses.
 */
package com.calvovex.client.importer.subscription

import com.calvovex.client.importer.link.Skip
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.SourceFormat

/**
 * 分享链接里 WEB_URL 的验证：地址长得像链接不代表它是订阅。
 *
 * 抓取结果表明是订阅（成功，或仅因 NO_USABLE_NODES 失败）→
 * 升级成 SUBSCRIPTION_URL 并把地址并入待添加订阅；其它结果 → 清掉该条的地址。
 * 最多查 [MAX_URLS] 个。
 */
object UrlCheck {
    /**
     * With four distinct WEB_URL addresses, only the first three in issue order are returned.
     */
    const val MAX_URLS = 3

    /** 报为 WEB_URL 的地址，去重后取前 [MAX_URLS] 个 */
    fun urls(r: ImportResult): List<String> =
        r.issues.asSequence()
            .filter { it.code == IssueCode.WEB_URL }
            .mapNotNull { it.url }
            .distinct()
            .take(MAX_URLS)
            .toList()

    /** 抓取结果是否表明这是订阅。NO_USABLE_NODES 也算（能抓到，只是没有可用节点） */
    fun isSubscription(o: FetchOutcome): Boolean =
        o is FetchOutcome.Success ||
            (o is FetchOutcome.Failure && o.kind == FetchFailure.NO_USABLE_NODES)

    /**
     * An issue is matched only through its own url, and issues without an outcome stay unchanged.
     */
    fun apply(r: ImportResult, outcomes: Map<String, FetchOutcome>): ImportResult {
        if (outcomes.isEmpty()) return r
        var changed = false
        val issues = r.issues.map { iss ->
            val o = if (iss.code == IssueCode.WEB_URL) iss.url?.let(outcomes::get) else null
            when {
                o == null -> iss // 没查：原样保留
                isSubscription(o) -> {
                    changed = true
                    iss.copy(
                        code = IssueCode.SUBSCRIPTION_URL,
                        reason = Skip.SUBSCRIPTION_URL_REASON
                    )
                }
                else -> iss.copy(url = null) // 不是订阅：清掉地址
            }
        }
        // When nothing was upgraded, only cleared urls can differ, so format and subscriptionUrls
        // stay as they were.
        if (!changed) return r.copy(issues = issues)
        val subs = issues.filter { it.code == IssueCode.SUBSCRIPTION_URL }.mapNotNull { it.url }
        // An upgraded link shows that share links were present, so UNKNOWN becomes SHARE_LINKS.
        // New addresses come before the existing subscriptionUrls, and distinct keeps the first
        // copy of each.
        val format = if (r.format == SourceFormat.UNKNOWN) SourceFormat.SHARE_LINKS else r.format
        return r.copy(
            format = format,
            issues = issues,
            subscriptionUrls = (subs + r.subscriptionUrls).distinct()
        )
    }
}
