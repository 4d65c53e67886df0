package com.calvovex.client.feature.services

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.IconTile
import com.calvovex.client.core.ui.components.Meter
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.Bytes
import com.calvovex.client.core.util.fixed
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.p2
import com.calvovex.client.core.util.text
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.day_today
import com.calvovex.client.resources.day_tomorrow
import com.calvovex.client.resources.ip_kind_datacenter
import com.calvovex.client.resources.ip_kind_residential
import com.calvovex.client.resources.percent
import com.calvovex.client.resources.pill_active
import com.calvovex.client.resources.pill_chain_exit
import com.calvovex.client.resources.pill_connected
import com.calvovex.client.resources.pill_connecting
import com.calvovex.client.resources.pill_expired
import com.calvovex.client.resources.pill_failed
import com.calvovex.client.resources.pill_paused
import com.calvovex.client.resources.pill_provisioning
import com.calvovex.client.resources.pill_suspended
import com.calvovex.client.resources.product_proxy
import com.calvovex.client.resources.product_tunnel
import com.calvovex.client.resources.service_no
import com.calvovex.client.resources.svc_auto_renew
import com.calvovex.client.resources.svc_btn_connect
import com.calvovex.client.resources.svc_btn_connecting
import com.calvovex.client.resources.svc_btn_detail
import com.calvovex.client.resources.svc_btn_only
import com.calvovex.client.resources.svc_btn_switch
import com.calvovex.client.resources.svc_compact_foot
import com.calvovex.client.resources.svc_daily_limit
import com.calvovex.client.resources.svc_daily_used_up
import com.calvovex.client.resources.svc_expired_on
import com.calvovex.client.resources.svc_expires
import com.calvovex.client.resources.svc_month
import com.calvovex.client.resources.svc_month_used
import com.calvovex.client.resources.svc_monthly_reset
import com.calvovex.client.resources.svc_no_reset
import com.calvovex.client.resources.svc_resume_la
import com.calvovex.client.resources.svc_sub_proxy
import com.calvovex.client.resources.svc_sub_tunnel
import com.calvovex.client.resources.svc_today
import com.calvovex.client.resources.svc_unlimited
import com.calvovex.client.resources.svc_used_of

import kotlin.math.floor
import kotlin.math.roundToInt

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

import org.jetbrains.compose.resources.stringResource

/**
 * 一张服务卡：标题行（图标 + 产品名/编号 + 身份行 + 状态 pill）→ 用量行 → 底部文案 + 常用动作。
 *
 * pill 看"这张卡自己的状态"，button 由调用方算好传入——两件事分开算、在这里合并画，
 * 不在卡片里读任何全局 AppState。
 */
@Composable
fun ServiceCard(
    s: ServiceSummary,
    link: SvcLink,
    button: SvcButton,
    onOpen: () -> Unit,
    onButton: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val c = Nm.colors
    // Only Connecting, Connected and ChainExit count as live, so Failed and None keep the thin 1dp
    // border in the plain line color. Live cards get a 2dp border in liveLine.
    val live = link == SvcLink.Connecting || link == SvcLink.Connected || link == SvcLink.ChainExit
    val shape = RoundedCornerShape(14.dp)

    // Clip comes before background so the fill follows the 14dp rounded corners. The border is
    // drawn with the same shape. The whole card is clickable and calls onOpen.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.card)
            .border(if (live) 2.dp else 1.dp, if (live) c.liveLine else c.line, shape)
            .handCursor()
            .clickable(onClick = onOpen),
    ) {
        // —— 标题行 + pill ——
        Row(
            Modifier.fillMaxWidth()
                .padding(start = 16.dp, top = 14.dp, end = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only Tunnel gets the inverted tile (navy fill, onNavy icon); every other product
            // type gets the tint fill with a navy icon.
            val inverted = s.type == ProductType.Tunnel // 隧道方块反色（navy 底）；代理用浅色底
            IconTile(
                if (s.type == ProductType.Tunnel) NmIcon.Route else NmIcon.Zap,
                size = 36.dp, radius = 10.dp, iconSize = 19.dp,
                background = if (inverted) c.navy else c.tint,
                tint = if (inverted) c.onNavy else c.navy,
            )
            Column(Modifier.weight(1f)) {
                Text(
                    buildAnnotatedString {
                        append(productName(s.type))
                        append("\u2009")
                        withStyle(
                            SpanStyle(
                                color = c.muted,
                                fontSize = nmText(12f).fontSize,
                                fontWeight = FontWeight.Medium,
                            ),
                        ) { append(stringResource(Res.string.service_no, s.id)) }
                    },
                    color = c.ink,
                    maxLines = 1,
                    style = nmText(14.5f, FontWeight.Bold),
                )
                Text(
                    serviceSub(s),
                    style = NmType.small,
                    color = c.muted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The pill reflects the card's own link and status, while the button below is passed
            // in; the two are decided separately and only drawn together here.
            val (pillText, pillTone) = pillFor(s, link)
            Pill(pillText, pillTone)
        }

        // A compact card skips the usage block. Its footer then uses compactFootText, which folds
        // usage and expiry into one line.
        if (!compact) {
            // —— 用量 ——
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
            ) {
                UsageLines(s)
            }
        }

        // —— 底部文案 + 常用动作 ——
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.soft))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // weight(1f) makes the footer text take whatever width the button leaves, with an
            // ellipsis when it does not fit.
            Text(
                if (compact) compactFootText(s) else footText(s),
                style = NmType.small,
                color = c.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // button 由调用方算好，卡片只管画；*Off 与 Connecting 画成不可用。
            when (button) {
                // Connect and ConnectOff share the same label and style; ConnectOff differs only
                // by enabled = false. SwitchOff and Connecting are also drawn disabled.
                SvcButton.Connect -> NmButton(
                    stringResource(Res.string.svc_btn_connect), onButton, small = true)
                SvcButton.ConnectOff -> NmButton(
                    stringResource(Res.string.svc_btn_connect), onButton, small = true, enabled = false)
                SvcButton.ConnectGhost -> NmButton(
                    stringResource(Res.string.svc_btn_connect), onButton,
                    style = BtnStyle.Ghost, small = true)
                SvcButton.Detail -> NmButton(
                    stringResource(Res.string.svc_btn_detail), onButton,
                    style = BtnStyle.Quiet, small = true)
                SvcButton.DetailGhost -> NmButton(
                    stringResource(Res.string.svc_btn_detail), onButton,
                    style = BtnStyle.Ghost, small = true)
                SvcButton.Switch -> NmButton(
                    stringResource(Res.string.svc_btn_switch), onButton,
                    style = BtnStyle.Ghost, small = true)
                SvcButton.SwitchOff -> NmButton(
                    stringResource(Res.string.svc_btn_switch), onButton, small = true, enabled = false)
                SvcButton.Only -> NmButton(
                    stringResource(Res.string.svc_btn_only), onButton,
                    style = BtnStyle.Ghost, small = true)
                SvcButton.Connecting -> NmButton(
                    stringResource(Res.string.svc_btn_connecting), onButton, small = true, enabled = false)
            }
        }
    }
}

/**
 * 用量行：隧道为进度条 + "已用 / 总量 GB"与百分比；其余按日额度——因日额度用完而暂停时
 * 显示"日额度用完"+月用量，否则显示月用量 + 日限额（或不限）与今日用量。
 */
@Composable
private fun UsageLines(s: ServiceSummary) {
    val c = Nm.colors
    val t = s.traffic
    val bold = SpanStyle(color = c.text, fontWeight = FontWeight.SemiBold)

    // The meter layout needs both Tunnel and a non-null totalBytes. A tunnel without a total falls
    // through to the daily-quota layout in the else branch.
    if (s.type == ProductType.Tunnel && t.totalBytes != null) {
        val total = t.totalBytes!!.toLong()
        // The fraction is clamped to 0..1, and a total of 0 gives 0 instead of dividing by zero.
        // For example, 3 GiB used of 10 GiB gives 0.3, and 12 of 10 gives 1.0.
        val pct = if (total > 0) (t.usedBytes.toDouble() / total).coerceIn(0.0, 1.0) else 0.0
        // The warning turns on once pct*100 reaches warnAtPercent; for example, 0.8 with a
        // threshold of 80 warns. A null threshold never warns.
        Meter(
            fraction = pct.toFloat(),
            warn = t.warnAtPercent != null && pct * 100 >= t.warnAtPercent!!.toInt(),
        )
        UsageRow(
            left = buildAnnotatedString {
                // 模板里的 \u0000 占位拆成前后两段，中间插入粗体的用量
                val (before, after) = stringResource(Res.string.svc_used_of, "\u0000").split('\u0000')
                    .let { it[0] to it.getOrElse(1) { "" } }
                append(before)
                // For example, a total of 107374182400 bytes is shown by gbShort as "100".
                withStyle(bold) { append(Bytes.gb(t.usedBytes) + " / " + gbShort(total) + " GB") }
                append(after)
                // Only resets == "never" picks the no-reset suffix; any other value, including
                // null, gets the monthly-reset text.
                append(stringResource(
                    if (t.resets == "never") Res.string.svc_no_reset else Res.string.svc_monthly_reset))
            },
            right = AnnotatedString(stringResource(Res.string.percent, (pct * 100).roundToInt())),
            modifier = Modifier.padding(top = 6.dp),
        )
    } else {
        val daily = t.dailyQuotaBytes
        // All three conditions must hold: Paused, pause reason "daily_quota", and a non-null daily
        // quota. That last check is what makes daily!! below non-null.
        val quotaExhausted = s.status == ServiceStatus.Paused && s.pause?.reason == "daily_quota" && daily != null
        if (quotaExhausted) {
            // When the daily quota has run out, the left side shows the quota in GB and the right
            // side shows this month's usage.
            UsageRow(
                left = boldTemplate(
                    stringResource(Res.string.svc_daily_used_up, "\u0000"), gbShort(daily!!) + " GB", bold),
                right = boldTemplate(
                    stringResource(Res.string.svc_month, "\u0000"), Bytes.gbText(t.usedBytes), bold),
            )
        } else {
            // The normal case shows month usage followed by the daily limit, or the unlimited text
            // when there is no daily quota. The right side shows today's usage, treating a null
            // todayBytes as 0.
            UsageRow(
                left = buildAnnotatedString {
                    append(boldTemplate(stringResource(Res.string.svc_month_used, "\u0000"), Bytes.gbText(t.usedBytes), bold))
                    append(if (daily != null)
                        stringResource(Res.string.svc_daily_limit, gbShort(daily) + " GB")
                    else stringResource(Res.string.svc_unlimited))
                },
                right = boldTemplate(
                    stringResource(Res.string.svc_today, "\u0000"), Bytes.gbText(t.todayBytes ?: 0L), bold),
            )
        }
    }
}

/** 一行 small 文案，分左右两段：左段占满剩余宽度、超长省略，右段单行。 */
@Composable
private fun UsageRow(left: AnnotatedString, right: AnnotatedString, modifier: Modifier = Modifier) {
    val c = Nm.colors
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Row measures the unweighted right text first, so it keeps its full width and only the
        // left text gets truncated.
        Text(left, style = NmType.small, color = c.muted, modifier = Modifier.weight(1f),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(right, style = NmType.small, color = c.muted, maxLines = 1)
    }
}

/** 把模板里第一个 \u0000 占位换成粗体的 [value]。 */
fun boldTemplate(template: String, value: String, bold: SpanStyle): AnnotatedString = buildAnnotatedString {
    val parts = template.split('\u0000')
    append(parts[0])
    withStyle(bold) { append(value) }
    if (parts.size > 1) append(parts[1])
}

/** "x GB" 显示值：GiB（按 1024）；整数去小数（"100"），否则一位小数（"2.6"）。 */
fun gbShort(bytes: Long): String {
    // The divisor is 2^30, so 107374182400 bytes gives exactly 100.0. That equals its floor and
    // prints as "100". A fractional result such as 1.5 goes through fixed(1).
    val gb = bytes / 1_073_741_824.0
    return if (gb == floor(gb)) gb.toLong().toString() else gb.fixed(1)
}

/**
 * Tunnel maps to the tunnel name; every other product type gets the proxy name.
 */
@Composable
fun productName(type: ProductType): String = stringResource(
    if (type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy,
)

/** 卡片副标题：地区、IP 类型、出口 IP，按产品选整句模板。 */
@Composable
fun serviceSub(s: ServiceSummary): String {
    // 各语言词序不同 → 整句本地化，不拼片段。
    val residential = stringResource(
        if (s.ipKind == "datacenter") Res.string.ip_kind_datacenter else Res.string.ip_kind_residential,
    )
    // Both templates take the same three arguments in the same order: region label, IP-kind label,
    // exit IP. The IP-kind label above is datacenter only for the exact value "datacenter" and
    // residential for anything else.
    return if (s.type == ProductType.Tunnel)
        stringResource(Res.string.svc_sub_tunnel, s.regionLabel, residential, s.exitIp)
    else
        stringResource(Res.string.svc_sub_proxy, s.regionLabel, residential, s.exitIp)
}

/**
 * 卡片 pill 文案+色——连接状态（Connecting/Connected/ChainExit/Failed，临时）优先于订阅状态
 * （Active/Paused/…，常态）：接通过程中 pill 必须跟着变（见 [SvcLink]），不能定格"Active"。
 */
@Composable
private fun pillFor(s: ServiceSummary, link: SvcLink): Pair<String, Tone> = when (link) {
    // Any link state other than None overrides the subscription status. Only None falls back to
    // statusPill.
    SvcLink.Connecting -> stringResource(Res.string.pill_connecting) to Tone.Idle
    SvcLink.Connected -> stringResource(Res.string.pill_connected) to Tone.Ok
    SvcLink.ChainExit -> stringResource(Res.string.pill_chain_exit) to Tone.Ok
    SvcLink.Failed -> stringResource(Res.string.pill_failed) to Tone.Bad
    SvcLink.None -> statusPill(s.status)
}

@Composable
fun statusPill(status: ServiceStatus): Pair<String, Tone> = when (status) {
    // Active maps to Ok, Paused to Warn, Expired and Suspended to Bad, and Provisioning to Idle.
    ServiceStatus.Active -> stringResource(Res.string.pill_active) to Tone.Ok
    ServiceStatus.Paused -> stringResource(Res.string.pill_paused) to Tone.Warn
    ServiceStatus.Expired -> stringResource(Res.string.pill_expired) to Tone.Bad
    ServiceStatus.Suspended -> stringResource(Res.string.pill_suspended) to Tone.Bad
    ServiceStatus.Provisioning -> stringResource(Res.string.pill_provisioning) to Tone.Idle
}

@Composable
private fun footText(s: ServiceSummary): String = when {
    // The order of branches matters. A Paused service with no resumeAt does not match the first
    // branch and gets the ordinary expiry line. The auto-renew suffix is added only in that last
    // branch.
    s.status == ServiceStatus.Paused && s.pause?.resumeAt != null ->
        resumeText(s.pause!!.resumeAt!!)
    s.status == ServiceStatus.Expired -> stringResource(Res.string.svc_expired_on, Time.date(s.expiresAt))
    else -> stringResource(Res.string.svc_expires, Time.date(s.expiresAt)) +
        if (s.autoRenew) stringResource(Res.string.svc_auto_renew) else ""
}

/** 紧凑卡片的底部合并行：暂停/过期时同 [footText]，否则为用量 + 到期日。 */
@Composable
private fun compactFootText(s: ServiceSummary): String {
    val t = s.traffic
    return when {
        // The first two branches match footText. The last one shows usage plus expiry and has no
        // auto-renew suffix.
        s.status == ServiceStatus.Paused && s.pause?.resumeAt != null -> resumeText(s.pause!!.resumeAt!!)
        s.status == ServiceStatus.Expired -> stringResource(Res.string.svc_expired_on, Time.date(s.expiresAt))
        else -> {
            // Here the used/total string goes straight into the template as its argument, so
            // unlike UsageLines nothing is bolded.
            val usage = if (s.type == ProductType.Tunnel && t.totalBytes != null)
                stringResource(Res.string.svc_used_of, Bytes.gb(t.usedBytes) + " / " + gbShort(t.totalBytes!!.toLong()) + " GB")
            else stringResource(Res.string.svc_month_used, Bytes.gbText(t.usedBytes))
            stringResource(Res.string.svc_compact_foot, usage,
                stringResource(Res.string.svc_expires, Time.date(s.expiresAt)))
        }
    }
}

/** Paused 卡片底部的恢复时间文案：一律按洛杉矶时间展示，不依赖设备自己的时区。 */
@Composable
fun resumeText(iso: String): String {
    // The day and time parts are filled into a single template, which carries the Los Angeles
    // wording.
    val (day, time) = resumeParts(iso)
    return stringResource(Res.string.svc_resume_la, day, time)
}

/**
 * 恢复时间拆成两段：day 是洛杉矶时间下的相对天（今天/明天/具体日期），
 * time 是洛杉矶时间的时:分。
 */
@Composable
fun resumeParts(iso: String): Pair<String, String> {
    // Both the resume instant and the current time are converted to the Los Angeles zone, so
    // "today" and "tomorrow" compare dates in that zone. For example, a resume time the device
    // sees as today can show as tomorrow.
    val la = TimeZone.of("America/Los_Angeles")
    val z = Time.parse(iso).withZoneSameInstant(la)
    val today = Time.now().withZoneSameInstant(la).toLocalDate()
    // A resume date equal to today in LA shows the today label, and the next LA day shows
    // tomorrow. Any other date, past or later, is printed through text().
    val day = when (z.toLocalDate()) {
        today -> stringResource(Res.string.day_today)
        today.plus(1, DateTimeUnit.DAY) -> stringResource(Res.string.day_tomorrow)
        else -> z.toLocalDate().text()
    }
    // The time is the LA hour and minute, each passed through p2 and joined by a colon.
    return day to "${p2(z.hour)}:${p2(z.minute)}"
}

/** 只有 Active 的服务可连接。 */
val ServiceSummary.connectable: Boolean get() = status == ServiceStatus.Active
