/*
 * Folds the engine state, the chosen target, service info, traffic stats and routing mode into one
 * ConnCardUi for the big connection card on the services page. heroTarget picks which target the
 * card is about. connCardFor builds a base card from that target, then copies it once per engine
 * state, adding the fact line, step log, verify cells, speed line and buttons. stepLine turns each
 * engine Step into a display row by kind and status, and hopLines turns chain hops into rows with
 * measured latencies laid over them. Every function except heroTarget reads text through
 * stringResource, so it must be called from composition.
 */
package com.calvovex.client.feature.services

import androidx.compose.runtime.Composable
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.FailCause
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.engine.Step
import com.calvovex.client.core.engine.StepKind
import com.calvovex.client.core.engine.StepStatus
import com.calvovex.client.core.engine.TrafficStats
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.model.lineLabel
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.util.Bytes
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.core.util.minusDays
import com.calvovex.client.resources.*
import org.jetbrains.compose.resources.stringResource

// 服务主页连接卡：把 EngineState + 选中 target + 流量/更新/路由提示 折叠成 ConnCardUi。

// ── 拼装 ──

/** 顶部大卡这次要体检/操作的目标：
 *  - 流程在飞/已连/失败 → 留在该流程对应的目标；
 *  - 未连接 → 选中的「服务」只在它仍在本列表里时保留；非服务（代理/链）在其每一跳引用的服务都仍在列表里时保留；
 *  - 否则回退到列表里第一个可连服务，没有可连的就取第一个服务；没有列表或列表为空 → null。 */
fun heroTarget(
    state: EngineState,
    selected: ConnectTarget?,
    resolved: ResolvedTarget?,
    services: List<ServiceSummary>?,
): ConnectTarget? {
    // The when covers every EngineState. Any non-idle state returns the target of its own flow and
    // ignores the selection, so a running, connected or failed flow never jumps to another target
    // on the card.
    when (state) {
        is EngineState.Connecting -> return state.target
        is EngineState.Connected -> return state.target
        is EngineState.Failed -> return state.target
        EngineState.Idle -> Unit
    }
    // 未连接：被选中的「服务」必须仍在服务列表里，否则淡出。
    if (selected is ConnectTarget.Service &&
        services?.any { it.id == selected.serviceId } == true
    ) return selected
    // A proxy or chain selection is kept only if resolved describes this exact target; a null or
    // different resolved target drops it to the fallback. A hop with no serviceId always passes,
    // and a null services list lets every hop pass.
    if (selected != null && selected !is ConnectTarget.Service) {
        val sel = resolved
        // 非服务目标（代理/链）留在卡上，但若某一跳引用的服务不在当前列表里，淡出
        if (sel != null && sel.target == selected &&
            sel.hops.all { it.serviceId == null || services == null || services.any { s -> s.id == it.serviceId } }
        ) return selected
    }
    // 回退列表里的可连服务，没有可连的就取第一个；没有列表或列表为空 → null
    return (services?.firstOrNull { it.connectable } ?: services?.firstOrNull())?.let {
        // Example: services [A not connectable, B connectable] gives Service(B.id); [A, C] with
        // neither connectable gives Service(A.id); an empty or null list gives null.
        ConnectTarget.Service(it.id)
    }
}

/**
 * Maps each of the three routing modes to its own localized label; heroTarget does not use it, but
 * the idle and connected fact lines do.
 */
@Composable
fun routingLabel(mode: RoutingMode): String = stringResource(
    when (mode) {
        RoutingMode.Smart -> Res.string.routing_smart
        RoutingMode.Global -> Res.string.routing_global
        RoutingMode.Subscription -> Res.string.routing_subscription
    }
)

/**
 * Tunnel products get the tunnel exit wording and every other product type gets the proxy wording;
 * both are filled with regionLabel.
 */
@Composable
fun exitDesc(s: ServiceSummary): String =
    if (s.type == ProductType.Tunnel) stringResource(Res.string.exit_tunnel, s.regionLabel)
    else stringResource(Res.string.exit_proxy, s.regionLabel)

/**
 * The target decides the title and labels, and the engine state decides tone, buttons and detail
 * rows. selected only controls the "last used" prefix in the idle fact line. now and state.since
 * are in milliseconds, and their difference feeds the connected duration.
 */
@Composable
internal fun connCardFor(
    state: EngineState,
    target: ConnectTarget?,            // heroTarget：这次要体检的那条（选中/连上/连中/失败）
    selected: ConnectTarget?,          // 用户当前选中
    service: ServiceSummary?,
    resolved: ResolvedTarget?,
    protocol: String?,
    stats: TrafficStats?,
    routing: RoutingMode,
    now: Long,
    loading: Boolean,
    otherVpn: Boolean = false,
): ConnCardUi {
    // The separator that joins the parts of the fact lines.
    val dot = stringResource(Res.string.sep_dot)

    // 目标解不出：加载中 / 真空态两种措辞。
    if (target == null) {
        // With no target the card stays idle. loading only switches between the loading title and
        // the empty-state title with its sub line.
        return if (loading) {
            ConnCardUi(
                ConnTone.Idle, stringResource(Res.string.conn_idle),
                title = stringResource(Res.string.conn_loading_title),
            )
        } else {
            ConnCardUi(
                ConnTone.Idle, stringResource(Res.string.conn_idle),
                title = stringResource(Res.string.conn_none_title),
                factLine = stringResource(Res.string.conn_none_sub),
            )
        }
    }

    val isService = target is ConnectTarget.Service
    val chain = target is ConnectTarget.Chain
    // serviceId is non-null whenever isService is true, because both come from the same type check
    // on target.
    val serviceId = (target as? ConnectTarget.Service)?.serviceId
    // If service info is null this is false, so step rows then use the non-tunnel wording.
    val tunnel = service?.type == ProductType.Tunnel
    // 主行：服务 = 产品类型名，无服务信息时回退“代理服务”；其他目标 = resolved.title
    // 服务副标签 = 服务编号；其他目标带 resolved.sourceLabel
    val title: String
    val productLabel: String?
    val chainTypeLabel: String?
    if (isService) {
        title = service?.let { productName(it.type) } ?: stringResource(Res.string.product_proxy)
        productLabel = stringResource(Res.string.service_no, serviceId!!)
        chainTypeLabel = null
    } else {
        // A non-service target with no resolved data gets an empty title and no source label.
        title = resolved?.title ?: ""
        productLabel = null
        chainTypeLabel = resolved?.sourceLabel
    }

    // Holds the fields shared by every state. The update badge is on for any non-service target,
    // and each branch below copies this card and overrides tone, label and details.
    val base = ConnCardUi(
        tone = ConnTone.Idle, stateLabel = "", title = title,
        productLabel = productLabel, chainTypeLabel = chainTypeLabel, isChain = chain,
        showUpdateBadge = !isService,
    )
    val connectAction = ConnAction(ConnActionKind.Connect, stringResource(Res.string.conn_btn_connect), NmIcon.Power, true)

    return when (state) {
        // ── Idle · 未连 ──
        EngineState.Idle -> {
            // Example: with selected equal to target, a non-tunnel service and a known protocol,
            // the result is three parts joined by the dot: last-used text, protocol, exit
            // description. A tunnel drops the protocol. A chain, or a service target whose service
            // info is null, gets no fact line.
            val fact = when {
                isService && service != null -> buildList {
                    // 选中的就是卡上这条 → 首位带「上次使用」
                    if (selected == target) add(stringResource(Res.string.conn_last_used))
                    if (!tunnel && protocol != null) add(protocol)
                    add(exitDesc(service))
                }.joinToString(dot)
                // 非服务非链：副标题 + 路由模式
                !isService && !chain -> listOfNotNull(resolved?.subtitle, routingLabel(routing)).joinToString(dot)
                else -> null
            }
            base.copy(
                tone = ConnTone.Idle, stateLabel = stringResource(Res.string.conn_idle),
                factLine = fact,
                hops = if (chain) hopLines(resolved, emptyList()) else emptyList(),
                actions = listOf(connectAction),
            )
        }

        // ── Connecting · 步骤日志 ──
        is EngineState.Connecting -> {
            // Step positions are shown 1-based: current = 0 with 3 steps is formatted with 1 and
            // 3.
            val label = stringResource(Res.string.conn_connecting_step, state.current + 1, state.steps.size)
            base.copy(
                tone = ConnTone.Busy, stateLabel = label,
                steps = state.steps.map { stepLine(it, tunnel, failed = false) },
                actions = listOf(ConnAction(ConnActionKind.Cancel, stringResource(Res.string.conn_btn_cancel), null, false)),
            )
        }

        // ── Connected / 旧连接延续 ──
        is EngineState.Connected -> {
            // A non-null pending means a newer connection is waiting to take effect. The card then
            // uses the Old tone, hides the update line and drops the verified mark on the exit
            // cell.
            val pending = state.pending
            val fact = when {
                isService && service != null -> buildList {
                    // An entry that already starts with the check_mx_entry text is shown as-is;
                    // any other entry is wrapped in the conn_entry format.
                    add(
                        if (state.entry.startsWith(stringResource(Res.string.check_mx_entry))) state.entry
                        else stringResource(Res.string.conn_entry, state.entry)
                    )
                    // 有传输线路号时显示线路名，否则直出 protocol
                    when {
                        // The transport line label takes precedence over the raw protocol; if both
                        // are null, nothing is added for this part.
                        state.transport != null -> add(lineLabel(state.transport))
                        state.protocol != null -> add(state.protocol)
                    }
                    add(exitDesc(service))
                }.joinToString(dot)
                // Chains show hop rows instead of a fact line. The else branch also catches a
                // service target with null service info; it uses the routing mode stored in the
                // state, not the routing parameter.
                chain -> null
                else -> listOfNotNull(resolved?.subtitle, routingLabel(state.routing)).joinToString(dot)
            }
            // 更新提示：只在没有待生效的连接时显示
            val upd = state.update?.takeIf { pending == null }?.let { u ->
                val at = Time.parse(u.changedAt)
                // Today and yesterday get words, anything older gets a formatted date. Yesterday
                // compares the local date of the parsed change time with today's local date minus
                // one day.
                val day = when {
                    Time.isToday(u.changedAt) -> stringResource(Res.string.day_today)
                    at.toLocalDate() == Time.now().toLocalDate().minusDays(1) ->
                        stringResource(Res.string.day_yesterday)
                    else -> Time.date(u.changedAt)
                }
                // banner returns a resource id plus arguments. They are resolved below by
                // spreading the arguments into stringResource, so the argument order must match
                // that string's placeholders.
                val b = UpdateText.banner(
                    u.manual, day, Time.hm(u.changedAt),
                    UpdateText.change(u.change, stringResource(Res.string.change_default)),
                    u.tookMs,
                )
                UpdateLine(
                    stringResource(if (u.manual) Res.string.upd_title_manual else Res.string.upd_title),
                    stringResource(b.id, *b.args.toTypedArray()),
                    stringResource(Res.string.upd_history),
                )
            }
            // 验证行：出口(+已验证标) · 延迟 · 连接时长
            val latency = stats?.latencyMs ?: state.latencyMs
            // 路由自动回退提示：订阅切全局 / 智能切全局 / 规则跳过
            val note = state.routingNote?.let { n ->
                when {
                    // Order matters. A fallback from Subscription wins; a fallback from any other
                    // mode gets the smart-to-global text; only with no fallback is the
                    // skipped-rule count shown. With no fallback and skipped = 0 there is no
                    // routing line.
                    n.fellBackFrom == RoutingMode.Subscription ->
                        stringResource(Res.string.conn_routing_sub_global)
                    n.fellBackFrom != null ->
                        stringResource(Res.string.conn_routing_smart_global)
                    n.skipped > 0 ->
                        stringResource(Res.string.conn_routing_skipped, n.skipped)
                    else -> null
                }
            }
            val old = pending != null
            // The exit cell is left out when exit probing did not run, and it shows the location
            // only when the exit is not verified. Latency prefers the live stats and falls back to
            // the state value. Duration is in seconds: now − since = 125000 ms gives 125. Missing
            // stats show zero speed and zero session bytes.
            base.copy(
                tone = if (old) ConnTone.Old else ConnTone.On,
                stateLabel = stringResource(if (old) Res.string.conn_connected_old else Res.string.conn_connected),
                factLine = fact, routingLine = note,
                otherVpnWarning = if (otherVpn) stringResource(Res.string.other_vpn_note) else null,
                update = upd, hops = if (chain) hopLines(resolved, state.hopLatencies) else emptyList(),
                verify = listOfNotNull(
                    // 未跑出口探测时不显示出口格
                    if (state.exitNotChecked) null else StatCell(
                        stringResource(Res.string.conn_k_exit), state.exitIp,
                        if (state.exitVerified && pending == null) stringResource(Res.string.conn_verified) else null,
                        if (!state.exitVerified) state.exitLocation else null,
                    ),
                    StatCell(
                        if (chain) stringResource(Res.string.conn_k_total_latency)
                        else stringResource(Res.string.conn_k_latency),
                        stringResource(Res.string.conn_ms, latency),
                    ),
                    StatCell(stringResource(Res.string.conn_k_since), Time.duration((now - state.since) / 1000)),
                ),
                speed = SpeedLine(Bytes.speed(stats?.downBps ?: 0L), Bytes.speed(stats?.upBps ?: 0L), Bytes.amount(stats?.sessionBytes ?: 0L)),
                actions = listOf(
                    ConnAction(ConnActionKind.Check, stringResource(Res.string.conn_btn_check), NmIcon.Pulse, false),
                    ConnAction(ConnActionKind.Disconnect, stringResource(Res.string.conn_btn_disconnect), NmIcon.Power, true),
                ),
            )
        }

        // ── Failed · 定格停 ──
        is EngineState.Failed -> {
            // failedStep is shown 1-based. Next to Retry, a service gets check-and-report and any
            // other target gets a plain check.
            val label = stringResource(Res.string.conn_failed_step, state.failedStep + 1)
            base.copy(
                tone = ConnTone.Bad, stateLabel = label,
                steps = state.steps.map { stepLine(it, tunnel, failed = true) },
                actions = listOf(
                    ConnAction(ConnActionKind.Retry, stringResource(Res.string.conn_btn_retry), NmIcon.Refresh, false),
                    if (isService)
                        ConnAction(ConnActionKind.CheckAndReport, stringResource(Res.string.conn_btn_check_report), NmIcon.Pulse, true)
                    else
                        ConnAction(ConnActionKind.Check, stringResource(Res.string.conn_btn_check), NmIcon.Pulse, true),
                ),
            )
        }
    }
}

/** 一个连接过程步骤 → 展示行。服务状态失败行的措辞按 failCause 分流。 */
@Composable
fun stepLine(step: Step, tunnel: Boolean, failed: Boolean): StepLine {
    // Step status maps one-to-one onto the row look, whatever the step kind.
    val look = when (step.status) {
        StepStatus.Done -> StepLook.Done
        StepStatus.Run -> StepLook.Run
        StepStatus.Wait -> StepLook.Wait
        StepStatus.Fail -> StepLook.Fail
    }
    return when (step.kind) {
        // 服务状态行：失败按 FailCause 分流，措辞 = 状态 + 站点引导；NoNetwork 用设备文案。
        StepKind.ServiceStatus -> when (step.status) {
            // Only Done and the failure causes with their own wording add the site hint. NoNetwork
            // uses device text with no hint, and any other failure cause falls through to the
            // paused wording.
            StepStatus.Done -> StepLine(look, stringResource(Res.string.step_status_done), stringResource(Res.string.step_em_site))
            StepStatus.Run -> StepLine(look, stringResource(Res.string.step_status_run))
            StepStatus.Wait -> StepLine(look, stringResource(Res.string.step_status_wait))
            StepStatus.Fail -> when (step.failCause) {
                FailCause.NoNetwork -> StepLine(look, deviceString(DeviceTexts.stepNoNetwork))
                FailCause.ServiceExpired ->
                    StepLine(look, stringResource(Res.string.step_status_expired), stringResource(Res.string.step_em_site))
                FailCause.SwitchOff ->
                    StepLine(look, stringResource(Res.string.step_status_switch_off), stringResource(Res.string.step_em_site))
                FailCause.TrafficExhausted ->
                    StepLine(look, stringResource(Res.string.step_status_traffic), stringResource(Res.string.step_em_site))
                else ->
                    StepLine(look, stringResource(Res.string.step_status_paused), stringResource(Res.string.step_em_site))
            }
        }
        // Tunnel entry picking reports how many entries were tested and how many transports there
        // were. Missing counts default to 1 and a missing chosen entry to an empty string. In the
        // non-tunnel wording, Run and Wait share one text.
        StepKind.PickEntry -> if (tunnel) when (step.status) {
            StepStatus.Done -> StepLine(look,
                stringResource(Res.string.step_pick_done, step.entriesTested ?: 1, step.entryChosen ?: ""),
                step.latencyMs?.let { stringResource(Res.string.step_em_ms, it) })
            StepStatus.Run -> StepLine(look, stringResource(Res.string.step_pick_run, step.entriesTested ?: 1))
            StepStatus.Wait -> StepLine(look, stringResource(Res.string.step_pick_wait))
            StepStatus.Fail -> StepLine(look,
                stringResource(Res.string.step_pick_fail, step.entriesTested ?: 1, step.transportCount ?: 1),
                stringResource(Res.string.step_em_all_timeout))
        } else when (step.status) {
            StepStatus.Done -> StepLine(look, stringResource(Res.string.step_entry_done, step.entryChosen ?: ""),
                step.latencyMs?.let { stringResource(Res.string.step_em_ms, it) })
            StepStatus.Run, StepStatus.Wait -> StepLine(look, stringResource(Res.string.step_entry_wait))
            StepStatus.Fail -> StepLine(look, stringResource(Res.string.step_entry_fail), stringResource(Res.string.step_em_timeout))
        }
        StepKind.Handshake -> when (step.status) {
            // Done names the line in use only for a tunnel with a known transport. Run shows a
            // fallback from the failed line to the line being tried only when both are known.
            StepStatus.Done -> StepLine(look, stringResource(Res.string.step_hs),
                if (tunnel && step.transportTrying != null) stringResource(Res.string.step_em_line, lineLabel(step.transportTrying)) else null)
            StepStatus.Run -> StepLine(look, stringResource(Res.string.step_hs),
                if (step.transportFailed != null && step.transportTrying != null)
                    stringResource(Res.string.step_em_fallback, lineLabel(step.transportFailed), lineLabel(step.transportTrying))
                else null)
            StepStatus.Wait -> StepLine(look, stringResource(Res.string.step_hs))
            StepStatus.Fail -> StepLine(look, stringResource(Res.string.step_hs_fail),
                stringResource(Res.string.step_em_hs_fail))
        }
        // While pending, the expected exit is shown only if the card is not a failed card and an
        // expected exit is known. So a failed card always shows the plain waiting text for this
        // step.
        StepKind.VerifyExit -> when (step.status) {
            StepStatus.Done -> StepLine(look, stringResource(Res.string.step_exit_done))
            StepStatus.Fail -> StepLine(look, stringResource(Res.string.step_exit_fail))
            else -> StepLine(look,
                if (failed || step.expectedExit == null) stringResource(Res.string.step_exit_wait)
                else stringResource(Res.string.step_exit_expect, step.expectedExit))
        }
        StepKind.Hop -> {
            // hopIndex defaults to 1 and hopName to an empty string. In hopLines, the hop rows of
            // the card show the first hop's latency as plain milliseconds and later hops in the
            // plus format, and the last hop with a serviceId is labelled as the exit instead of by
            // its protocol.
            val n = step.hopIndex ?: 1; val name = step.hopName ?: ""
            when (step.status) {
                StepStatus.Done -> StepLine(look, stringResource(Res.string.step_hop, n, name),
                    step.latencyMs?.let { stringResource(Res.string.step_em_ms, it) })
                StepStatus.Fail -> StepLine(look, stringResource(Res.string.step_hop_fail, n, name), stringResource(Res.string.step_em_timeout))
                else -> StepLine(look, stringResource(Res.string.step_hop, n, name),
                    step.hopProtocol?.let { stringResource(Res.string.step_em_protocol, it) })
            }
        }
        // 解析在线出口
        StepKind.ExitLookup -> StepLine(look, stringResource(Res.string.step_exit_lookup))
    }
}

/** Chain 每跳一行：配置直读，叠加已测延迟。 */
@Composable
private fun hopLines(
    resolved: ResolvedTarget?,
    latencies: List<Int>,
): List<HopLine> = resolved?.hops?.mapIndexed { i, h ->
    HopLine(
        stringResource(Res.string.conn_hop_n, i + 1),
        h.name,
        if (i == resolved.hops.lastIndex && h.serviceId != null)
            "· " + stringResource(Res.string.conn_hop_exit) else "· " + h.protocol,
        latencies.getOrNull(i)?.let {
            // 首跳直出毫秒，后跳用带 + 的格式
            if (i == 0) stringResource(Res.string.conn_ms, it) else stringResource(Res.string.conn_ms_plus, it)
        },
    )
} ?: emptyList()
