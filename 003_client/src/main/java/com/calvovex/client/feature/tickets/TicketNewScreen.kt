package com.calvovex.client.feature.tickets

import com.calvovex.client.core.diag.LocalReport
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.product_proxy
import com.calvovex.client.resources.product_tunnel
import com.calvovex.client.resources.ticket_category_other
import com.calvovex.client.resources.ticket_subject_domestic
import com.calvovex.client.resources.ticket_subject_where

/** 从输入里取纯主机名：去首尾空白 / 协议，截掉空格、路径、查询、锚点之后的部分，统一小写 */
fun siteHost(input: String): String =
  input.trim()
    .removePrefix("https://").removePrefix("http://")
    .substringBefore(' ').substringBefore('/').substringBefore('?').substringBefore('#')
    .lowercase()

/**
 * 自动工单标题：{产品}[大陆标记]{原因}[地点后缀]。
 * 本机探测判定在中国大陆(pub.countryCode=="CN") → 加大陆标记；否则无标记。「地区不对」时产品与原因之间用空格分隔、不加标记。
 * 地点后缀由 isp（去掉「中国」前缀）· region 拼成，空项略过。
 * 没选服务、没选问题或选了「其他」→ ""。
 */
fun autoSubject(res: Texts, svc: ServiceSummary?, p: Problem?, pub: PublicNetwork?): String {
  if (svc == null || p == null || p == Problem.Other) return ""
  val product = res.getString(
    if (svc.type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy
  )
  val r = res.getString(p.label)
  val reason = if (p == Problem.WrongRegion) "$product $r"
               else "${product}${if (pub?.countryCode == "CN") res.getString(Res.string.ticket_subject_domestic) else ""}$r"
  // An isp that is only "中国" becomes blank and is dropped, as is a blank region. If neither is
  // left, no location suffix is added.
  val where = listOfNotNull(
    pub?.isp?.removePrefix("中国")?.takeIf { it.isNotBlank() },
    pub?.region?.takeIf { it.isNotBlank() },
  ).joinToString(" · ")
  return if (where.isEmpty()) reason else reason + res.getString(Res.string.ticket_subject_where, where)
}

/**
 * 针对此服务最近、仍未绑定工单的报障 → 返回它的 clientId（判定复用用）。
 * 复用条件（且）：同服务 + createdAt 在 30 分钟内 + 本地 rejected==null（没被本地拒）+ ticketId==null（没绑过工单）。
 * createdAt 解析失败的条目跳过。
 */
fun recentReport(list: List<LocalReport>, serviceId: String, nowMs: Long): String? =
  list.mapNotNull { r ->
    val t = runCatching { Time.epochMs(r.createdAt) }.getOrNull() ?: return@mapNotNull null
    // 1_800_000 ms is 30 minutes, inclusive. A createdAt later than nowMs gives a negative gap and
    // still matches. Among matches the newest wins, and on a tie maxByOrNull keeps the earlier
    // list entry.
    if (r.serviceId == serviceId && r.rejected == null && r.ticketId == null && nowMs - t <= 1_800_000L) r to t else null
  }.maxByOrNull { it.second }?.first?.clientId

/** 兜底标题：「产品 + 问题」，问题为「其他」时用「其他」分类文案；没有服务时不带产品。 */
private fun fallbackSubject(res: Texts, svc: ServiceSummary?, p: Problem): String {
  val product = svc?.let { res.getString(if (it.type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy) } ?: ""
  return product + res.getString(if (p == Problem.Other) Res.string.ticket_category_other else p.label)
}

/**
 * 提交前从原始输入派生 (subject, report)，只对最终串截上限（subject 100 / report 10000 字符）。
 * - report：原样送，不补字段、不拼前缀；只在空/<3 字时用标题补（非空时标题在前、换行接原文）
 * - subject：用户填的标题（去首尾空白）；没填则取正文第一个非空行的前 40 字；不足 3 字用 fallback
 */
fun ticketText(subject: String, typed: String, fallback: String): Pair<String, String> {
  val firstLine = typed.lineSequence().firstOrNull { it.isNotBlank() }?.trim().orEmpty()
  // The 3-char check runs after the 40-char cut, and the fallback is capped at 100 too. Example:
  // blank subject and first line "ab" give 2 chars, so the fallback is used.
  val subj = subject.trim().ifEmpty { firstLine.take(40) }.let { if (it.length < 3) fallback else it }.take(100)
  // Length counts whitespace, so "   " is sent as-is, while a 1–2 char body gets the subject and a
  // newline prepended.
  val body = when {
    typed.length >= 3 -> typed
    typed.isEmpty() -> subj
    else -> subj + "\n" + typed
  }
  return subj to body.take(10_000)
}
