package com.calvovex.client.feature.check

import androidx.compose.ui.text.AnnotatedString
import com.calvovex.client.core.api.contract.ServerCheck
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.lineLabel
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.fixed
import com.calvovex.client.platform.HostKind
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_dns
import com.calvovex.client.resources.check_dns_bad
import com.calvovex.client.resources.check_dns_ok
import com.calvovex.client.resources.check_exit
import com.calvovex.client.resources.check_exit_match
import com.calvovex.client.resources.check_exit_mismatch
import com.calvovex.client.resources.check_failed
import com.calvovex.client.resources.check_group_matrix
import com.calvovex.client.resources.check_group_matrix_tunnel
import com.calvovex.client.resources.check_handshake
import com.calvovex.client.resources.check_handshake_line
import com.calvovex.client.resources.check_ipv6
import com.calvovex.client.resources.check_ipv6_bad
import com.calvovex.client.resources.check_ipv6_ok
import com.calvovex.client.resources.check_latency
import com.calvovex.client.resources.check_mbps
import com.calvovex.client.resources.check_mx_ms
import com.calvovex.client.resources.check_mx_skipped
import com.calvovex.client.resources.check_net
import com.calvovex.client.resources.check_net_none
import com.calvovex.client.resources.check_net_value
import com.calvovex.client.resources.check_not_tested
import com.calvovex.client.resources.check_running_0
import com.calvovex.client.resources.check_running_1
import com.calvovex.client.resources.check_running_2
import com.calvovex.client.resources.check_running_3
import com.calvovex.client.resources.check_running_title
import com.calvovex.client.resources.check_seconds
import com.calvovex.client.resources.check_server_failed
import com.calvovex.client.resources.check_server_failed_name
import com.calvovex.client.resources.check_speed
import com.calvovex.client.resources.check_testing
import com.calvovex.client.resources.check_waiting
import com.calvovex.client.resources.net_none

/**
 * 把体检进度 / 结果折算成体检页的纯数据 UI 模型：
 * - 服务器视角、本机视角、线路矩阵、连接指标四组行。
 * - 结论横幅（跑中->进度、结束->结论；出错时不显示）。
 */
@Suppress("LongMethod", "LongParameterList", "CyclomaticComplexMethod")
fun buildCheckUi(
    res: Texts,
    subtitle: String?,
    detail: ServiceDetail?,
    profile: ServiceProfile?,
    server: ServerCheck?,
    serverFailed: Boolean,
    progress: CheckProgress.Running?,
    result: CheckResult?,
    reported: Boolean?,
    reportBusy: Boolean,
    error: String? = null,
    device: HostKind = HostKind.Android,
    otherVpn: Boolean = false,
): CheckUi {
    // Running stays true until a final result or an error arrives, so an error ends the run even
    // when no result exists.
    val running = result == null && error == null
    // With no progress yet, phase counts as 0, which keeps every group waiting.
    val phase = progress?.phase ?: 0
    // 跑完前先用进度里的部分结果渲染。
    val shown = result ?: progress?.partial
    val tunnel = detail?.summary?.type == ProductType.Tunnel
    val status = detail?.summary?.status
    // An unknown status (no detail) is not treated as down. Only a known, non-Active status skips
    // the matrix and the connection tests.
    val down = status != null && status != ServiceStatus.Active

    // 某组尚未出结果时返回其占位状态（等待 / 进行中）；已有结果返回 null。
    fun groupState(group: Int): CkState? =
        when {
            // Once the final result exists, no group shows a placeholder, even one whose phase was
            // never reported.
            result != null -> null
            // Group N waits until phase reaches N, and every group waits while nothing has been
            // produced yet.
            shown == null || phase < group -> CkState.Waiting
            phase == group -> CkState.Running
            else -> null
        }

    // 未出结果的一组行：只有名字 + 等待 / 测试中。
    fun pending(names: List<String>, st: CkState): List<CkRowUi> =
        names.map {
            CkRowUi(
                it,
                res.getString(if (st == CkState.Running) Res.string.check_testing else Res.string.check_waiting),
                st,
            )
        }

    // 矩阵行名：序号 + 入口 IP。
    fun rowName(ip: String, i: Int): String = "${i + 1}. $ip"

    // 服务器视角：有服务端结果直接映射；取不到则给一条告警，否则占位。
    val serverRows =
        if (server != null) {
            server.items.map { CkRowUi(it.label, it.value, it.result.toState()) }
        } else if (serverFailed) {
            listOf(
                CkRowUi(
                    res.getString(Res.string.check_server_failed_name),
                    res.getString(Res.string.check_server_failed),
                    CkState.Warn,
                ),
            )
        } else {
            // While the server check is still pending, the failed-name label is reused as a single
            // Running row.
            pending(listOf(res.getString(Res.string.check_server_failed_name)), CkState.Running)
        }

    // 本机视角：网络 / DNS / IPv6。
    val localNames = listOf(Res.string.check_net, Res.string.check_dns, Res.string.check_ipv6).map { res.getString(it) }
    // shown!! holds because groupState returns null only when result is set or shown is non-null
    // with phase past the group.
    val localRows =
        groupState(1)?.let { pending(localNames, it) } ?: shown!!.let { r ->
            val where = listOfNotNull(r.carrier, r.region).joinToString(" ")
            // Offline is found by comparing networkType with the localized net_none text, so the
            // engine must report that same text.
            val offline = r.networkType == res.getString(Res.string.net_none)
            listOf(
                CkRowUi(
                    localNames[0],
                    when {
                        offline -> res.getString(Res.string.check_net_none)
                        where.isBlank() -> r.networkType
                        else -> res.getString(Res.string.check_net_value, r.networkType, where)
                    },
                    if (offline) CkState.Bad else CkState.Ok,
                ),
                CkRowUi(
                    localNames[1],
                    res.getString(if (r.dnsOk) Res.string.check_dns_ok else Res.string.check_dns_bad),
                    if (r.dnsOk) CkState.Ok else CkState.Bad,
                ),
                CkRowUi(
                    localNames[2],
                    res.getString(if (r.ipv6Ok) Res.string.check_ipv6_ok else Res.string.check_ipv6_bad),
                    if (r.ipv6Ok) CkState.Ok else CkState.Warn,
                ),
            )
        }

    // 线路矩阵：每个入口 IP 一行，每种传输一列。
    val ips = profile?.entries?.flatMap { it.ipv4 } ?: emptyList()
    val columns = matrixColumns(shown, profile)
    val matrix =
        if (profile == null) {
            null
        } else {
            val title =
                if (tunnel) {
                    // The tunnel title carries the entry IP count summed across all entries, e.g.
                    // two entries with 3 and 2 IPs gives 5.
                    res.getString(Res.string.check_group_matrix_tunnel, ips.size)
                } else {
                    res.getString(Res.string.check_group_matrix)
                }
            val st = groupState(2)
            // Placeholder rows come from the profile IPs, with one empty cell per column, because
            // no matrix results exist yet.
            if (st != null) {
                MatrixUi(
                    title,
                    columns,
                    ips.mapIndexed { i, ip ->
                        MatrixRowUi(
                            rowName(ip, i),
                            List(columns.size) { null },
                            null,
                            AnnotatedString(
                                res.getString(
                                    if (st == CkState.Running) Res.string.check_testing else Res.string.check_waiting,
                                ),
                            ),
                        )
                    },
                    false,
                )
            } else if (!down && shown!!.matrix.isNotEmpty()) {
                // Finished rows come from shown.matrix, not from ips, so numbering follows the
                // result order.
                MatrixUi(
                    title,
                    columns,
                    shown.matrix.mapIndexed { i, row ->
                        matrixRow(res, rowName(row.ip, i), row.results, row.inUseTransport, row.latencyMs)
                    },
                    true,
                )
            } else {
                // A down service or an empty matrix gives no rows, only the skipped note.
                MatrixUi(title, columns, emptyList(), false, res.getString(Res.string.check_mx_skipped))
            }
        }

    // 连接指标：握手 / 出口 / 延迟 / 下载。
    val connNames =
        listOf(
            Res.string.check_handshake,
            Res.string.check_exit,
            Res.string.check_latency,
            Res.string.check_speed,
        ).map { res.getString(it) }
    val connRows =
        groupState(3)?.let { pending(connNames, it) } ?: shown!!.let { r ->
            val notTested = res.getString(Res.string.check_not_tested)
            // Without a profile, or while the service is down, every connection row reads not
            // tested.
            if (!down && profile != null) {
                // A null handshake transport means the handshake failed. A missing duration prints
                // as 0.00 (two decimals).
                listOf(
                    r.handshakeTransport?.let { t ->
                        CkRowUi(
                            res.getString(Res.string.check_handshake_line, lineLabel(res, t)),
                            res.getString(Res.string.check_seconds, fixed(r.handshakeSeconds ?: 0.0, 2)),
                            CkState.Ok,
                        )
                    } ?: CkRowUi(connNames[0], res.getString(Res.string.check_failed), CkState.Bad),
                    when {
                        r.exitIp == null -> CkRowUi(connNames[1], notTested, CkState.Waiting)
                        // A mismatch needs a known expected IP. With no expected value, any exit
                        // IP counts as a match.
                        r.exitExpected != null && r.exitIp != r.exitExpected ->
                            CkRowUi(
                                connNames[1],
                                res.getString(Res.string.check_exit_mismatch, r.exitIp, r.exitExpected),
                                CkState.Bad,
                            )
                        else -> CkRowUi(connNames[1], res.getString(Res.string.check_exit_match, r.exitIp), CkState.Ok)
                    },
                    r.latencyMs?.let {
                        CkRowUi(connNames[2], res.getString(Res.string.check_mx_ms, it), CkState.Ok)
                    } ?: CkRowUi(connNames[2], notTested, CkState.Waiting),
                    r.downloadMbps?.let {
                        CkRowUi(connNames[3], res.getString(Res.string.check_mbps, it), CkState.Ok)
                    } ?: CkRowUi(connNames[3], notTested, CkState.Waiting),
                )
            } else {
                connNames.map { CkRowUi(it, notTested, CkState.Waiting) }
            }
        }

    val banner =
        when {
            // An error hides the banner, even when a result is also present.
            error != null -> null
            // The title shows phase + 1, so phase 0 reads as step 1. Phases 3 and above share the
            // last message.
            result == null ->
                CheckBannerUi(
                    Tone.Info,
                    res.getString(Res.string.check_running_title, phase + 1),
                    res.getString(
                        when (phase) {
                            0 -> Res.string.check_running_0
                            1 -> Res.string.check_running_1
                            2 -> Res.string.check_running_2
                            else -> Res.string.check_running_3
                        },
                    ),
                )
            else -> conclusion(res, result, server, reported, device, otherVpn)
        }

    // The second flag after connRows is true only with both a final result and service detail.
    return CheckUi(
        subtitle,
        banner,
        running,
        serverRows,
        localRows,
        matrix,
        connRows,
        result != null && detail != null,
        reportBusy,
        error,
    )
}
