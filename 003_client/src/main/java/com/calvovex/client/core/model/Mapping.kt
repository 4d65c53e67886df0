/*
 * Converts API contract objects into the client's model objects using pure extension functions
 * with no shared state. Service details rebuild a contract ServiceSummary from their own fields
 * and reuse the summary mapping, so both screens get the same status, pause and region logic. For
 * profiles, appTransports chooses and numbers the transports. Both lineNumbers and Profile.toModel
 * call it, so a transport id gets the same line number in each.
 */
package com.calvovex.client.core.model

import com.calvovex.client.core.api.contract.ChangeActor
import com.calvovex.client.core.api.contract.ProfileChange
import com.calvovex.client.core.api.contract.StatusReason
import com.calvovex.client.core.api.contract.TrafficMode

// Contract -> Model 的纯映射。

fun com.calvovex.client.core.api.contract.Me.toModel() = Me(
    id = id.toString(),
    email = email,
    twoFactorEnabled = twoFactorEnabled,
    serviceCount = serviceCount,
    deviceCount = deviceCount,
    avatarLetter = avatarLetter,
    devicesPreview = devicesPreview,
    hiddenServiceCount = hiddenServiceCount,
    unreadTicketCount = unreadTicketCount ?: 0,
)

/**
 * Only Optimized becomes Tunnel. Every other contract product type falls through to Proxy.
 */
fun com.calvovex.client.core.api.contract.ProductType.toModel() = when (this) {
    com.calvovex.client.core.api.contract.ProductType.Optimized -> ProductType.Tunnel
    else -> ProductType.Proxy
}

fun com.calvovex.client.core.api.contract.ServiceStatus.toModel() = when (this) {
    com.calvovex.client.core.api.contract.ServiceStatus.Active -> ServiceStatus.Active
    com.calvovex.client.core.api.contract.ServiceStatus.Provisioning -> ServiceStatus.Provisioning
    com.calvovex.client.core.api.contract.ServiceStatus.Paused -> ServiceStatus.Paused
    com.calvovex.client.core.api.contract.ServiceStatus.Expired -> ServiceStatus.Expired
    // Restricted and Unknown both collapse into the single Suspended model status.
    com.calvovex.client.core.api.contract.ServiceStatus.Restricted,
    com.calvovex.client.core.api.contract.ServiceStatus.Unknown -> ServiceStatus.Suspended
}

// 客户端 pauseReason 文案的稳定 key。
// 按各 case 显式映射（非 .name 派生）。
private fun StatusReason.key() = when (this) {
    StatusReason.DailyQuota -> "daily_quota"
    StatusReason.TrafficExhausted -> "traffic_exhausted"
    StatusReason.ConnectionOff -> "connection_off"
    StatusReason.AdminPaused -> "admin_paused"
    StatusReason.Provisioning -> "provisioning"
    StatusReason.PickingIp -> "picking_ip"
    StatusReason.Expired -> "expired"
    StatusReason.Review -> "review"
    StatusReason.Violation -> "violation"
    StatusReason.Dispute -> "dispute"
    StatusReason.Banned -> "banned"
    StatusReason.Unknown -> "unknown"
}

/**
 * PauseInfo is filled only when the status is Paused, and a missing reason defaults to
 * "admin_paused". Traffic resets are "never" for Prepaid and "monthly" for every other mode.
 */
fun com.calvovex.client.core.api.contract.ServiceSummary.toModel(): ServiceSummary {
    // For tunnels, the contract regionLabel becomes entryCity and the shown region is cut from
    // subtitle. For example, "Tokyo 入口 · x" gives "Tokyo". Proxies use regionLabel, or the
    // subtitle text before " · " when it is null.
    val isTunnel = productType == com.calvovex.client.core.api.contract.ProductType.Optimized
    return ServiceSummary(
        id = id.toString(),
        type = productType.toModel(),
        status = status.toModel(),
        pause = if (status == com.calvovex.client.core.api.contract.ServiceStatus.Paused)
            PauseInfo(reason = statusReason?.key() ?: "admin_paused", resumeAt = resumeAt)
        else null,
        regionLabel = if (isTunnel) subtitle.substringBefore(" 入口").substringBefore(" · ") else regionLabel ?: subtitle.substringBefore(" · "),
        entryCity = if (isTunnel) regionLabel else null,
        exitIp = exitIp,
        traffic = Traffic(
            usedBytes = traffic.usedBytes,
            totalBytes = traffic.limitBytes,
            todayBytes = traffic.todayUsedBytes,
            dailyQuotaBytes = traffic.dailyLimitBytes,
            resets = if (traffic.mode == TrafficMode.Prepaid) "never" else "monthly",
            warnAtPercent = traffic.alertPercent,
        ),
        expiresAt = expiresAt,
        autoRenew = autoRenew,
        dto = this,
    )
}

/**
 * The summary is built with positional arguments, so their order must match the contract
 * ServiceSummary's parameter order. bandwidthDedicated is always true, and ipDedicated is true
 * when exit is null. Without a public connection, the link has an empty protocol and host and port
 * 0. The protocol label is preferred over the raw protocol.
 */
fun com.calvovex.client.core.api.contract.ServiceDetail.toModel(): ServiceDetail =
    ServiceDetail(
        summary = com.calvovex.client.core.api.contract.ServiceSummary(
            id, productType, productLabel, name, subtitle, regionLabel, exitIp,
            status, statusLabel, statusReason, statusNote, resumeAt, resumeDisplay,
            connectable, traffic, expiresAt, expiresDisplay, autoRenew, configVersion,
        ).toModel(),
        bandwidthMbps = bandwidthMbps ?: 0,
        bandwidthDedicated = true,
        ipDedicated = exit?.dedicated ?: true,
        app = AppConnectionInfo(transportCount = appRoute.transportCount, entryCount = appRoute.entryCount),
        publicLink = PublicLink(
            protocol = publicConnection?.protocolLabel ?: publicConnection?.protocol.orEmpty(),
            host = publicConnection?.host.orEmpty(),
            port = publicConnection?.port ?: 0,
        ),
        connectionSwitchOn = connectionSwitch.enabled,
        whitelist = Whitelist(
            enabled = whitelist.enabled,
            ipCount = whitelist.ips.size,
            ips = whitelist.ips,
            manageUrl = whitelist.manageUrl,
        ),
        lineEvents = recentChanges.map { it.toLineEvent() },
        dto = this,
    )

// 后端 actor 只有 calvovex/user/unknown，展示层需要可把 user 显示为「你」的第一人称。
fun ProfileChange.toLineEvent() = LineEvent(
    at = changedAt,
    by = when (actor) {
        ChangeActor.Calvovex -> "us"
        ChangeActor.User -> "you"
        // Unknown actors are shown as "system" rather than left blank.
        ChangeActor.Unknown -> "system"
    },
    title = summary,
    note = effectLabel,
)

/**
 * Returns (line number, transport) pairs in transport order.
 */
fun com.calvovex.client.core.api.contract.Profile.appTransports(): List<Pair<Int, com.calvovex.client.core.api.contract.Transport>> {
    // Optimized 且有非公网信道时只取这些信道，否则取全部信道。
    val local = transports.filter { !it.`public` }
    // For example, an Optimized profile with [public A, private B, private C] keeps [B, C]. A
    // non-Optimized profile, or one with only public transports, keeps all of them.
    val ordered = if (productType == com.calvovex.client.core.api.contract.ProductType.Optimized && local.isNotEmpty()) local
                  else transports
    // A lone public transport is numbered 1 without consulting LineNames. Otherwise the number
    // comes from the name, the id and the 1-based position in the filtered list.
    return ordered.mapIndexed { index, transport ->
        // 唯一一条且为公网信道时编号为 1，否则按名称/序号取线路号。
        (if (transport.`public` && ordered.size == 1) 1 else LineNames.line(transport.name, transport.id, index + 1)) to transport
    }
}

/**
 * If two transports share an id, associate keeps the number of the last one.
 */
fun com.calvovex.client.core.api.contract.Profile.lineNumbers(): Map<String, Int> =
    appTransports().associate { (number, transport) -> transport.id to number }

/**
 * etag is passed through unchanged. A change, when given, overrides updatedAt and supplies
 * lastChange and oldValidUntil.
 */
fun com.calvovex.client.core.api.contract.Profile.toModel(
    etag: String? = null,
    change: com.calvovex.client.core.api.contract.ProfileChange? = null,
    // 入口序号 → 显示名；默认直接用编号。
    entryName: (Int) -> String = { it.toString() },
): ServiceProfile {
    // A trimmed, non-empty name wins. A blank name becomes entryName applied to
    // LineNames.entry(id, 1-based position), so with the default lambda it shows only the number.
    val entryNames = entries.mapIndexed { i, entry ->
        entry.id to entry.name.trim().ifEmpty { entryName(LineNames.entry(entry.id, i + 1)) }
    }.toMap()
    // The expected exit IP is the first IPv4, then the first IPv6, else an empty string. Each
    // transport collects the entries whose transportIds contain its id. An entry can therefore
    // appear under several transports, and one linked to no kept transport is dropped. An entry's
    // host falls back from host to the first IPv4, then the first IPv6, then its name.
    return ServiceProfile(
        serviceId = serviceId.toString(),
        version = configVersion,
        updatedAt = change?.changedAt ?: generatedAt,
        expectedExitIp = expectedExit.ipv4.firstOrNull() ?: expectedExit.ipv6.firstOrNull().orEmpty(),
        etag = etag,
        transports = appTransports().map { (lineNumber, transport) ->
            Transport(
                index = lineNumber,
                outbound = transport.outbound,
                entries = entries.filter { transport.id in it.transportIds }.map { entry ->
                    Entry(
                        host = entry.host ?: entry.ipv4.firstOrNull() ?: entry.ipv6.firstOrNull() ?: entry.name,
                        id = entry.id,
                        name = entryNames[entry.id] ?: "",
                        ipv4 = entry.ipv4,
                        ipv6 = entry.ipv6,
                        public = entry.`public`,
                    ) },
            ) },
        lastChange = change?.summary,
        oldValidUntil = change?.oldValidUntil,
        dto = this,
    )
}
