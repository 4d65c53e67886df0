/*
 * Runs a connectivity check for one imported node or for a chain of hops, and turns its progress
 * and result into the check screen's steps, banner and buttons. Each route looks up its record,
 * starts the engine check in an effect keyed on a run counter, and hands mutable phase, fraction
 * and result states to a collector; recomposition then rebuilds the display from those states.
 * importedSteps and chainCheckState map those states to display data without side effects, and
 * firstFailure drives both the chain's buttons and its banner. demoAdjust rewrites hop results in
 * mock mode to imitate handshake rejection and whitelist blocking.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString

import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.ManualRoute
import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.feature.config.data.Latency
import com.calvovex.client.feature.config.data.NodeRecord
import com.calvovex.client.importer.mask.MaskedField
import com.calvovex.client.importer.mask.Masker
import com.calvovex.client.importer.model.Protocol
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.config_check_again
import com.calvovex.client.resources.config_check_attach
import com.calvovex.client.resources.config_check_exit
import com.calvovex.client.resources.config_check_exit_ok
import com.calvovex.client.resources.config_check_exit_ok_noloc
import com.calvovex.client.resources.config_check_exit_wait_hs
import com.calvovex.client.resources.config_check_exit_wait_reach
import com.calvovex.client.resources.config_check_fix
import com.calvovex.client.resources.config_check_handshake
import com.calvovex.client.resources.config_check_handshake_fail
import com.calvovex.client.resources.config_check_handshake_ok
import com.calvovex.client.resources.config_check_hs_cred
import com.calvovex.client.resources.config_check_hs_ok_noudp
import com.calvovex.client.resources.config_check_hs_ok_udp
import com.calvovex.client.resources.config_check_hs_reality
import com.calvovex.client.resources.config_check_hs_tls
import com.calvovex.client.resources.config_check_ipv6_off
import com.calvovex.client.resources.config_check_network
import com.calvovex.client.resources.config_check_reach
import com.calvovex.client.resources.config_check_reach_fail
import com.calvovex.client.resources.config_check_reach_ok
import com.calvovex.client.resources.config_check_running
import com.calvovex.client.resources.config_check_ticket_title
import com.calvovex.client.resources.config_check_ticket_title_chain
import com.calvovex.client.resources.config_check_time
import com.calvovex.client.resources.config_chain_broken
import com.calvovex.client.resources.config_chain_exit_title
import com.calvovex.client.resources.config_chain_exit_wait
import com.calvovex.client.resources.config_chain_fail_text_mine
import com.calvovex.client.resources.config_chain_fail_text_service
import com.calvovex.client.resources.config_chain_fail_title
import com.calvovex.client.resources.config_chain_fail_whitelist_text
import com.calvovex.client.resources.config_chain_fail_whitelist_title
import com.calvovex.client.resources.config_chain_go_whitelist
import com.calvovex.client.resources.config_chain_ok_text
import com.calvovex.client.resources.config_chain_ok_title
import com.calvovex.client.resources.config_chain_step
import com.calvovex.client.resources.config_chain_step_ok
import com.calvovex.client.resources.config_chain_step_ok_udp
import com.calvovex.client.resources.config_chain_step_rejected
import com.calvovex.client.resources.config_chain_step_timeout
import com.calvovex.client.resources.config_chain_step_wait
import com.calvovex.client.resources.config_mask_hidden
import com.calvovex.client.resources.config_mask_node
import com.calvovex.client.resources.config_mask_not_sub
import com.calvovex.client.resources.config_mask_obfs
import com.calvovex.client.resources.config_mask_password
import com.calvovex.client.resources.config_mask_private_key
import com.calvovex.client.resources.config_mask_psk
import com.calvovex.client.resources.config_mask_public_key
import com.calvovex.client.resources.config_mask_short_id
import com.calvovex.client.resources.config_mask_sub
import com.calvovex.client.resources.config_mask_subscription
import com.calvovex.client.resources.config_mask_username
import com.calvovex.client.resources.config_mask_uuid
import com.calvovex.client.resources.config_menu_connect
import com.calvovex.client.resources.config_not_found

import org.jetbrains.compose.resources.StringResource

/** 配置检测入口：有 chainId 检测链，否则有 nodeId 检测导入节点，都没有则直接返回。 */
@Composable
fun ConfigCheckRouteScreen(nodeId: String?, chainId: String?) {
    // A chain id takes precedence, so a call with both ids checks the chain and ignores nodeId.
    if (chainId != null) {
        ChainCheckRoute(chainId)
        return
    }
    if (nodeId == null) {
        val nav = LocalAppNav.current
        // Navigation runs inside an effect rather than directly in composition; the Unit key makes
        // it fire once for this composition.
        LaunchedEffect(Unit) { nav.back() }
        return
    }
    ImportedCheckRoute(nodeId)
}

@Composable
private fun ImportedCheckRoute(nodeId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val res = Texts
    val repo = ConfigHolder.repo
    val cmd = rememberConfigCommands()
    // The record is fetched once per nodeId instead of on every recomposition.
    val rec = remember(nodeId) { repo.node(nodeId) }
    // The parsed proxy is copied with the record's name, so the stored record name is what every
    // check text shows.
    val p = remember(rec) { rec?.let { repo.proxy(it)?.copy(name = it.name) } }
    // A missing record or an unparsable proxy both lead to the same not-found message and back
    // navigation; nothing below runs.
    if (rec == null || p == null) {
        LaunchedEffect(Unit) {
            nav.snack(res.getString(Res.string.config_not_found)); nav.back()
        }
        return
    }
    val sub = repo.sub(rec.subId)
    // Incrementing this counter changes the effect key below, which cancels any running check and
    // starts a new one.
    val run = remember { mutableIntStateOf(0) }
    val phase = remember { mutableStateOf(0) }
    val result = remember { mutableStateOf<CheckResult?>(null) }

    // Result and phase are cleared first so the screen falls back to the running steps until the
    // new check reports.
    LaunchedEffect(run.intValue) {
        result.value = null
        phase.value = 0
        val target = ConnectTarget.Imported(rec.id)
        val exec = graph.configFeature.resolve(target)
        // Resolution can still fail after the record was found; the screen then leaves with the
        // not-found message.
        if (exec == null) {
            nav.snack(res.getString(Res.string.config_not_found)); nav.back(); return@LaunchedEffect
        }
        // When the engine blocks testing, leaveIfTestBlocked has already shown the message and
        // gone back, so the effect just stops.
        if (leaveIfTestBlocked(graph, nav, target)) return@LaunchedEffect
        val shown = graph.engine.check(CheckRequest(target, resolved = exec))
        // The collector receives the phase and result states; every value it writes triggers
        // recomposition and a new call to importedSteps.
        shown.collect(ImportedProgressCollector(nav, graph, repo, rec, phase, result))
    }

    // failed is true whenever the first hop did not both respond and pass the handshake.
    val (steps, failed) = importedSteps(res, p, phase.value, result.value)
    val r = result.value
    val masks = remember(p, sub) { maskRows(res, p, sub?.name) }
    // Retry only bumps the counter; the effect does the actual restart.
    val again = CheckButton(res.getString(Res.string.config_check_again), NmIcon.Refresh) {
        run.intValue++
    }
    val attach = CheckButton(res.getString(Res.string.config_check_attach), NmIcon.Msg) {
        nav.navigate(importedTicketRoute(false))
    }
    // No result yields no buttons; a failure on a node with no subscription offers Fix plus
    // attach, any other failure offers retry plus attach, and success offers retry plus connect.
    val (left, right) = when {
        r == null -> null to null
        failed && rec.subId == null -> {
            CheckButton(res.getString(Res.string.config_check_fix), NmIcon.Pencil) {
                // Fix opens manual editing of this node's record.
                nav.navigate(ManualRoute(rec.id))
            } to attach
        }

        failed -> again to attach
        else -> again to CheckButton(
            res.getString(Res.string.config_menu_connect), null,
        ) {
            // Connect starts the same imported target that was just checked.
            cmd.connectNow(ConnectTarget.Imported(rec.id))
        }
    }
    ImportedCheckScreen(
        ImportedCheckState(rec.name, steps, masks, left, right)
    ) { nav.back() }
}

/** 引擎此时不允许检测该目标（如正在连接中）时，提示并返回上一页。 */
fun leaveIfTestBlocked(graph: AppGraph, nav: AppNav, target: ConnectTarget?): Boolean {
    // Returns true only after showing the busy message and leaving, so callers must stop their own
    // work on true.
    if (!graph.engine.testBlocked(target)) return false
    nav.leaveBusy()
    return true
}

/**
 * Shared by the check routes: a snack with the busy text, then back.
 */
fun AppNav.leaveBusy() {
    snack(Texts.getString(Res.string.check_busy_connected))
    back()
}

/**
 * Hop error codes: demoAdjust writes them into hop results, and the chain screen compares the
 * whitelist one against hop errors to pick texts and buttons.
 */
const val HOP_ERR_WHITELIST = "whitelist"
const val HOP_ERR_HANDSHAKE = "handshake"

/** 网络类型、运营商、地区，以及（可选）IPv6 不可用提示，以 · 连接。 */
fun networkLine(
    res: Texts,
    r: CheckResult,
    ipv6: Boolean = true,
): String =
    listOfNotNull(r.networkType, r.carrier, r.region)
        .plus(
            listOfNotNull(if (ipv6 && !r.ipv6Ok) res.getString(Res.string.config_check_ipv6_off) else null),
        )
        .joinToString(" · ")

/**
 * The when covers every MaskedField value, so adding a value to that enum requires a new label
 * branch here.
 */
fun maskLabel(res: Texts, f: MaskedField): String =
    res.getString(
        when (f) {
            MaskedField.NODE -> Res.string.config_mask_node
            MaskedField.UUID -> Res.string.config_mask_uuid
            MaskedField.PASSWORD -> Res.string.config_mask_password
            MaskedField.USERNAME -> Res.string.config_mask_username
            MaskedField.PUBLIC_KEY -> Res.string.config_mask_public_key
            MaskedField.SHORT_ID -> Res.string.config_mask_short_id
            MaskedField.PRIVATE_KEY -> Res.string.config_mask_private_key
            MaskedField.PRE_SHARED_KEY -> Res.string.config_mask_psk
            MaskedField.OBFS_PASSWORD -> Res.string.config_mask_obfs
            MaskedField.SUBSCRIPTION -> Res.string.config_mask_subscription
        },
    )

/** 节点地址原样显示，订阅显示名称，其余凭据字段一律隐藏。 */
fun maskRows(
    res: Texts,
    node: ProxyNode,
    subscriptionName: String?,
): List<Pair<String, String>> =
    Masker.lines(node, subscriptionName).map { l ->
        maskLabel(res, l.field) to when (l.field) {
            // The node address is shown unmasked; a null value shows as an empty string.
            MaskedField.NODE -> l.value.orEmpty()
            // A subscription value is formatted into the subscription text; without one the
            // not-subscribed text is used.
            MaskedField.SUBSCRIPTION -> l.value?.let { res.getString(Res.string.config_mask_sub, it) }
                ?: res.getString(Res.string.config_mask_not_sub)

            else -> res.getString(Res.string.config_mask_hidden)
        }
    }

/** 根据错误信息与协议推断握手失败的原因短语。 */
fun handshakeReason(
    res: Texts,
    p: ProxyNode,
    error: String?,
): String =
    when {
        // Because && binds tighter than ||, the reality phrase is chosen when the error mentions
        // reality, or when the error is null or exactly "handshake" and the node has a reality
        // setting. For example, error "handshake" without reality falls through to the credential
        // phrase, since it contains neither "tls" nor "cert".
        error?.contains("reality", ignoreCase = true) == true ||
            (error == null || error == "handshake") && p.tls?.reality != null ->
            res.getString(Res.string.config_check_hs_reality)
        // Checked after the reality test, so an error mentioning both reality and tls gets the
        // reality phrase.
        error?.contains("tls", ignoreCase = true) == true ||
            error?.contains("cert", ignoreCase = true) == true ->
            res.getString(Res.string.config_check_hs_tls)
        else -> {
            // The credential phrase names the field that protocol authenticates with: UUID for
            // VLESS, VMess and TUIC, private key for WireGuard, password otherwise.
            val label = when (p.protocol) {
                Protocol.VLESS, Protocol.VMESS, Protocol.TUIC -> Res.string.config_mask_uuid
                Protocol.WIREGUARD -> Res.string.config_mask_private_key
                else -> Res.string.config_mask_password
            }
            res.getString(Res.string.config_check_hs_cred, res.getString(label))
        }
    }

/**
 * Builds the four imported-check rows and a failed flag; with no result the rows are just the
 * running placeholders and the flag is false.
 */
fun importedSteps(
    res: Texts,
    p: ProxyNode,
    phase: Int,
    r: CheckResult?,
): Pair<List<CheckStep>, Boolean> {
    // Fixed order: network, reachability, handshake, exit; indexes 0 to 3 below depend on it.
    val titles = listOf(
        res.getString(Res.string.config_check_network),
        res.getString(Res.string.config_check_reach),
        res.getString(Res.string.config_check_handshake),
        res.getString(Res.string.config_check_exit),
    )
    if (r == null) {
        // Phase 0 or 1 marks network as current, 2 marks reachability, and any higher value marks
        // handshake; the exit row is never shown as running.
        val current = when {
            phase <= 1 -> 0
            phase == 2 -> 1
            else -> 2
        }
        return runningSteps(titles, current, res.getString(Res.string.config_check_running)) to false
    }
    // Only the first hop is read, since an imported node is checked as a single hop.
    val h = r.hops.firstOrNull()
    // Reaching means a latency was measured; a handshake counts only when the hop was reached and
    // reported ok.
    val reached = h?.latencyMs != null
    val handshakeOk = reached && h?.ok == true
    // Once a result exists the network row is always Ok.
    val networkStep = CheckStep(
        titles[0], AnnotatedString(networkLine(res, r)), StepTone.Ok,
    )
    val reachStep = if (h?.latencyMs != null) {
        CheckStep(
            titles[1],
            AnnotatedString(res.getString(Res.string.config_check_reach_ok, p.hostPort, h.latencyMs!!)),
            StepTone.Ok,
        )
    } else {
        CheckStep(
            titles[1],
            AnnotatedString(res.getString(Res.string.config_check_reach_fail, p.hostPort)),
            StepTone.Bad,
        )
    }
    // If the server was never reached, the handshake row waits instead of reporting a failure.
    val handshakeStep = if (!reached) {
        CheckStep(
            titles[2],
            AnnotatedString(res.getString(Res.string.config_check_exit_wait_reach)),
            StepTone.Wait,
        )
    } else if (handshakeOk) {
        // udpOk is three-valued: true and false choose the UDP wording, null shows only the
        // protocol label.
        val detail = when (h?.udpOk) {
            true -> res.getString(Res.string.config_check_hs_ok_udp, p.protocolLabel)
            false -> res.getString(Res.string.config_check_hs_ok_noudp, p.protocolLabel)
            null -> p.protocolLabel
        }
        // On success the handshake row's title is replaced by the success title instead of
        // titles[2]; the failure branch does the same.
        CheckStep(
            res.getString(Res.string.config_check_handshake_ok),
            AnnotatedString(detail),
            StepTone.Ok,
        )
    } else {
        CheckStep(
            res.getString(Res.string.config_check_handshake_fail),
            AnnotatedString(handshakeReason(res, p, h?.error)),
            StepTone.Bad,
        )
    }
    // The exit row succeeds only with a passed handshake and a known exit IP; a missing download
    // speed is printed as 0.
    val exitStep = if (handshakeOk && r.exitIp != null) {
        val text = if (r.exitLocation != null) {
            res.getString(Res.string.config_check_exit_ok, r.exitIp, r.exitLocation, r.downloadMbps ?: 0)
        } else {
            res.getString(Res.string.config_check_exit_ok_noloc, r.exitIp, r.downloadMbps ?: 0)
        }
        CheckStep(titles[3], AnnotatedString(text), StepTone.Ok)
    } else {
        // Otherwise the exit row waits, and its text names which earlier step it is waiting on.
        CheckStep(
            titles[3],
            AnnotatedString(
                res.getString(
                    if (reached) {
                        Res.string.config_check_exit_wait_hs
                    } else {
                        Res.string.config_check_exit_wait_reach
                    },
                ),
            ),
            StepTone.Wait,
        )
    }
    // The flag tracks only the handshake, so a passed handshake without an exit IP still counts as
    // not failed.
    return listOf(networkStep, reachStep, handshakeStep, exitStep) to !handshakeOk
}

/**
 * Chain counterpart of ImportedCheckRoute, with hop-level progress and failure-specific buttons.
 */
@Composable
private fun ChainCheckRoute(chainId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val res = Texts
    val repo = ConfigHolder.repo
    val cmd = rememberConfigCommands()
    val chain = remember(chainId) { repo.chain(chainId) }
    // A chain counts as intact only if every hop still resolves to a name; one unresolved hop
    // leaves the screen with the broken-chain message.
    val intact = chain != null && chain.hops.all { repo.hopName(it) != null }
    if (chain == null || !intact) {
        LaunchedEffect(Unit) {
            nav.snack(
                res.getString(
                    if (chain == null) {
                        Res.string.config_not_found
                    } else {
                        Res.string.config_chain_broken
                    },
                ),
            )
            nav.back()
        }
        return
    }
    val run = remember { mutableIntStateOf(0) }
    val phase = remember { mutableStateOf(0) }
    // Progress through the hops, turned into the current running row by chainCheckState.
    val fraction = remember { mutableStateOf(0f) }
    val result = remember { mutableStateOf<CheckResult?>(null) }

    LaunchedEffect(run.intValue) {
        result.value = null
        phase.value = 0
        val target = ConnectTarget.Chain(chain.id)
        val exec = graph.configFeature.resolve(target)
        if (exec == null) {
            nav.snack(res.getString(Res.string.config_chain_broken)); nav.back(); return@LaunchedEffect
        }
        // One entry per hop, null for service hops and unknown nodes, so list index i matches hop
        // i.
        val nodes = chain.hops.map { hop -> (hop as? HopRef.Node)?.let { repo.node(it.nodeId) } }
        if (leaveIfTestBlocked(graph, nav, target)) return@LaunchedEffect
        val shown = graph.engine.check(CheckRequest(target, resolved = exec))
        shown.collect(ChainProgressCollector(nav, graph, repo, nodes, chain, phase, fraction, result))
    }

    // Names, service flags and previous addresses are computed once per chain, not on every
    // progress update.
    val input = remember(chain) { chainCheckInput(graph, repo, chain) }
    val r = result.value
    val again = CheckButton(res.getString(Res.string.config_check_again), NmIcon.Refresh) { run.intValue++ }
    // Index of the first hop that failed, or null when every hop passed.
    val fail = r?.let { firstFailure(it, chain.hops.size) }
    val failHop = fail?.let { r?.hops?.getOrNull(it) }
    val (left, right) = when {
        r == null -> null to null
        fail == null -> again to CheckButton(
            res.getString(Res.string.config_menu_connect), null,
        ) {
            cmd.connectNow(ConnectTarget.Chain(chain.id))
        }

        // demoAdjust writes this error only at index 1 or later and only for a service hop, which
        // is what the cast and fail - 1 rely on.
        failHop?.error == HOP_ERR_WHITELIST -> {
            val ref = chain.hops[fail] as HopRef.Service
            // An empty previous address is passed on as null rather than as an empty string.
            val prev = prevAddress(graph, repo, chain.hops[fail - 1]).orEmpty()
            CheckButton(
                res.getString(Res.string.config_chain_go_whitelist), NmIcon.Ext,
            ) { cmd.openWhitelist(repo, ref.serviceId, prev.ifEmpty { null }) } to again
        }

        else -> CheckButton(res.getString(Res.string.config_check_attach), NmIcon.Msg) {
            nav.navigate(importedTicketRoute(chain = true))
        } to again
    }
    chainCheckState(res, input, phase.value, fraction.value, r).copy(
        left = left,
        right = right,
    ).let { ChainCheckScreen(it) { nav.back() } }
}

/** 第一个未通过（缺结果、失败或无延迟）的跳序号；全部通过返回 null。 */
fun firstFailure(r: CheckResult, hopCount: Int): Int? {
    // Example: with hopCount 3 and results for two passing hops, the missing third result returns
    // 2; an empty hop list returns 0.
    for (i in 0 until hopCount) {
        val h = r.hops.getOrNull(i) ?: return i
        // A hop with ok set but no latency still counts as a failure.
        if (!h.ok || h.latencyMs == null) return i
    }
    return null
}

/**
 * The name, service-flag and previous-address lists line up with hop indexes; the last list skips
 * hops whose node proxy cannot be loaded, so it may be shorter.
 */
fun chainCheckInput(
    graph: AppGraph,
    repo: ConfigRepository,
    chain: ChainRecord,
): ChainCheckInput =
    ChainCheckInput(
        chain.name,
        chain.hops.map { repo.hopName(it).orEmpty() },
        chain.hops.map { it is HopRef.Service },
        chain.hops.indices.map { i ->
            if (i == 0) null else prevAddress(graph, repo, chain.hops[i - 1])
        },
        chain.hops.mapNotNull { hop ->
            (hop as? HopRef.Node)?.let { repo.proxy(it.nodeId) }?.let { Masker.summary(it, true) }
        },
    )

/**
 * With no result this gives running rows only; otherwise it gives a network row, one row per hop,
 * an exit row, a banner and a time line. Button slots stay null for the caller to fill.
 */
fun chainCheckState(
    res: Texts,
    input: ChainCheckInput,
    phase: Int,
    fraction: Float,
    r: CheckResult?,
): ChainCheckState {
    val n = input.hopNames.size
    val names = input.hopNames
    // Titles hold n + 2 entries, network, one per hop and exit, so hop i uses titles[i + 1].
    val titles = listOf(res.getString(Res.string.config_check_network)) +
        names.mapIndexed { i, name -> res.getString(Res.string.config_chain_step, i + 1, name) } +
        res.getString(Res.string.config_chain_exit_title)
    if (r == null) {
        val current = when {
            phase <= 1 -> 0
            phase == 2 -> 1
            else -> (1 + (fraction * n).toInt()).coerceIn(1, n)
        }
        return ChainCheckState(
            input.name, null, null,
            runningSteps(titles, current, res.getString(Res.string.config_check_running)),
            null, null,
        )
    }
    val fail = firstFailure(r, n)
    val steps = ArrayList<CheckStep>()
    // Unlike the imported check, the chain network line leaves out the IPv6 note.
    steps += CheckStep(titles[0], AnnotatedString(networkLine(res, r, false)), StepTone.Ok)
    for (i in 0 until n) {
        val h = r.hops.getOrNull(i)
        // Rows from the failing hop onward: the failing one is Bad and every later one waits.
        steps += if (fail != null && i >= fail) {
            if (i == fail) {
                // A whitelist rejection names the previous hop and the address it was seen from.
                val text = if (h?.error == HOP_ERR_WHITELIST) {
                    res.getString(Res.string.config_chain_step_rejected, names[i - 1], input.prevAddress[i] ?: "")
                } else if (h?.latencyMs == null) {
                    res.getString(Res.string.config_chain_step_timeout)
                } else {
                    res.getString(Res.string.config_check_handshake_fail)
                }
                CheckStep(titles[i + 1], AnnotatedString(text), StepTone.Bad)
            } else {
                CheckStep(
                    titles[i + 1],
                    AnnotatedString(res.getString(Res.string.config_chain_step_wait)),
                    StepTone.Wait,
                )
            }
        } else {
            // A passing hop shows its latency when known; the last argument is true for every hop
            // except the first.
            CheckStep(
                titles[i + 1],
                AnnotatedString(
                    res.getString(
                        if (h?.udpOk == true) {
                            Res.string.config_chain_step_ok_udp
                        } else {
                            Res.string.config_chain_step_ok
                        },
                    ),
                ),
                StepTone.Ok,
                h?.latencyMs?.let { Latency.Ms(it) },
                i > 0,
            )
        }
    }
    // The exit row succeeds only when no hop failed and an exit IP is known.
    steps += if (fail == null && r.exitIp != null) {
        val text = if (r.exitLocation != null) {
            res.getString(Res.string.config_check_exit_ok, r.exitIp, r.exitLocation, r.downloadMbps ?: 0)
        } else {
            res.getString(Res.string.config_check_exit_ok_noloc, r.exitIp, r.downloadMbps ?: 0)
        }
        CheckStep(titles.last(), AnnotatedString(text), StepTone.Ok)
    } else {
        CheckStep(
            titles.last(),
            AnnotatedString(res.getString(Res.string.config_chain_exit_wait, (fail ?: (n - 1)) + 1)),
            StepTone.Wait,
        )
    }
    val banner = if (fail == null) {
        Triple(
            Tone.Ok,
            res.getString(Res.string.config_chain_ok_title),
            res.getString(
                Res.string.config_chain_ok_text,
                r.latencyMs ?: r.hops.sumOf { it.latencyMs ?: 0 },
                r.exitIp ?: "",
            ),
        )
    } else if (r.hops.getOrNull(fail)?.error == HOP_ERR_WHITELIST) {
        Triple(
            Tone.Bad,
            res.getString(Res.string.config_chain_fail_whitelist_title, fail + 1, names[fail], names[fail - 1]),
            res.getString(Res.string.config_chain_fail_whitelist_text, input.prevAddress[fail] ?: ""),
        )
    } else {
        Triple(
            Tone.Bad,
            res.getString(Res.string.config_chain_fail_title, fail + 1, names[fail]),
            res.getString(
                if (input.isService[fail]) {
                    Res.string.config_chain_fail_text_service
                } else {
                    Res.string.config_chain_fail_text_mine
                },
            ),
        )
    }
    // Any exception while formatting the finish time removes the time line instead of failing the
    // screen.
    val time = runCatching {
        res.getString(Res.string.config_check_time, Time.hm(r.finishedAt), r.tookSeconds)
    }.getOrNull()
    return ChainCheckState(input.name, banner, time, steps, null, null)
}

/** 前一跳的出口地址：节点取服务器地址，服务取缓存的出口 IP。 */
fun prevAddress(
    graph: AppGraph,
    repo: ConfigRepository,
    ref: HopRef,
): String? = when (ref) {
    is HopRef.Node -> repo.proxy(ref.nodeId)?.server
    is HopRef.Service -> graph.services.cached(ref.serviceId)?.exitIp
}

/**
 * Null counts as false.
 */
private fun Boolean?.orFalse(): Boolean = this == true

/** 演示模式下按演示数据模拟握手被拒与白名单拦截；非演示模式原样返回。 */
suspend fun demoAdjust(
    graph: AppGraph,
    repo: ConfigRepository,
    result: CheckResult,
    nodeHops: List<NodeRecord?>,
    refs: List<HopRef>?,
): CheckResult {
    // Outside mock mode the same result object is returned untouched.
    if (!graph.isMock) return result
    val hops = result.hops.toMutableList()
    var changed = false
    // Server addresses from the demo configuration whose handshake is reported as rejected.
    val handshakeReject = graph.flavor.demo?.config?.handshakeRejected ?: emptySet()
    hops.forEachIndexed { i, h ->
        val p = nodeHops.getOrNull(i)?.let { repo.proxy(it) } ?: return@forEachIndexed
        val server = p.server ?: return@forEachIndexed
        // Only hops that passed are turned into handshake failures.
        if (h.ok && server in handshakeReject) {
            hops[i] = h.copy(ok = false, error = HOP_ERR_HANDSHAKE)
            changed = true
        }
    }
    if (refs != null) {
        // 从第二跳起：服务跳开启白名单且未收录前一跳地址时视为被拦截
        for (i in 1 until refs.size) {
            // A whitelist block is applied only to a service hop that passed while every earlier
            // hop also passed, so at most the first blocked hop matters for firstFailure.
            val ref = refs[i] as? HopRef.Service ?: continue
            if (!hops.getOrNull(i)?.ok.orFalse()) continue
            if (hops.take(i).any { !it.ok }) continue
            // A failed detail lookup counts as no whitelist.
            val guarded = runCatching {
                graph.services.detail(ref.serviceId)?.whitelist?.enabled ?: false
            }.getOrDefault(false)
            // Without a known previous address nothing can be checked, so the hop is left as is.
            val prev = prevAddress(graph, repo, refs[i - 1]) ?: continue
            if (guarded && !repo.whitelistHas(ref.serviceId, prev)) {
                hops[i] = hops[i].copy(ok = false, error = HOP_ERR_WHITELIST)
                changed = true
            }
        }
    }
    // A copy is made only when at least one hop was changed.
    return if (changed) result.copy(hops = hops) else result
}

/**
 * The problem code is fixed; only the title changes between chain and single-node checks, and text
 * lets callers resolve strings another way than Texts.
 */
fun importedTicketRoute(
    chain: Boolean,
    text: (StringResource) -> String = { Texts.getString(it) },
) = TicketNewRoute(
    problem = "cannot_connect",
    title = text(
        if (chain) Res.string.config_check_ticket_title_chain else Res.string.config_check_ticket_title,
    ),
)
