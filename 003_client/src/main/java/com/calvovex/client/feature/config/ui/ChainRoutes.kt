/*
 * Runs the chain editor screen in Compose. The chain is kept as an editable list of HopRef, and
 * each recomposition derives hop rows, latency totals, the exit IP, whitelist notes and validator
 * problems from repository and service state. A bottom sheet opens the hop picker to add, insert
 * or replace a hop. The picker's rows are built by hopPickerState, and keys pass through key() and
 * refFromKey. Test and save run in a remembered coroutine scope, and each clears its busy flag in
 * a finally block once it ends.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.Hop
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.feature.config.data.Latency
import com.calvovex.client.feature.config.data.NodeRecord
import com.calvovex.client.feature.config.data.hopLatencyKey
import com.calvovex.client.importer.chain.ChainIssue
import com.calvovex.client.importer.chain.ChainValidator
import com.calvovex.client.importer.model.UdpSupport
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_broken
import com.calvovex.client.resources.config_chain_exit_unknown
import com.calvovex.client.resources.config_chain_issue_duplicate
import com.calvovex.client.resources.config_chain_issue_exit_no_udp
import com.calvovex.client.resources.config_chain_issue_too_few
import com.calvovex.client.resources.config_chain_issue_too_many
import com.calvovex.client.resources.config_chain_issue_udp_blocked
import com.calvovex.client.resources.config_chain_calvovex_sub
import com.calvovex.client.resources.config_chain_whitelist_text
import com.calvovex.client.resources.config_chain_whitelist_text_noip
import com.calvovex.client.resources.config_chain_whitelist_title
import com.calvovex.client.resources.config_group_mine
import com.calvovex.client.resources.config_group_services
import com.calvovex.client.resources.config_latency_ms
import com.calvovex.client.resources.config_latency_timeout
import com.calvovex.client.resources.config_pick_group_sub
import com.calvovex.client.resources.config_pick_hop_add
import com.calvovex.client.resources.config_pick_hop_insert
import com.calvovex.client.resources.config_pick_hop_replace
import com.calvovex.client.resources.config_pick_hop_title
import com.calvovex.client.resources.config_udp_no
import com.calvovex.client.resources.config_udp_untested
import com.calvovex.client.resources.config_udp_yes

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Ключ хопа: `n:` — нода, `s:` — сервис. */
fun HopRef.key(): String = when (this) {
    is HopRef.Node -> "n:$nodeId"
    is HopRef.Service -> "s:$serviceId"
}

/** Ключ замера слота i: связка с предыдущим хопом, иначе ключ самого хопа. */
internal fun slotKey(list: List<HopRef>, i: Int): String {
    // For slot 0 there is no previous hop, so the hop's own key is used. For later slots the pair
    // key from hopLatencyKey is preferred, and the hop's own key is used only when that returns
    // null.
    val prev = list.getOrNull(i - 1)
    if (prev != null) hopLatencyKey(prev, list[i])?.let { return it }
    return list[i].key()
}

/**
 * An explicit result in prefs.udpTested wins over anything else. The "untested" note appears only
 * when nothing is recorded and the proxy reports UNKNOWN support. Otherwise, including when the
 * node has no proxy, the result is null.
 */
fun udpNote(res: Texts, repo: ConfigRepository, nodeId: String): String? {
    val tested = repo.prefs.value.udpTested[nodeId]
    return when {
        tested == true -> res.getString(Res.string.config_udp_yes)
        tested == false -> res.getString(Res.string.config_udp_no)
        repo.proxy(nodeId)?.udpSupport == UdpSupport.UNKNOWN -> res.getString(Res.string.config_udp_untested)
        else -> null
    }
}

/**
 * Validator positions are zero-based and are shown one-based, so a duplicate at positions 0 and 2
 * reads as 1 and 3. Whitelist and UdpUntested return null, which drops them from the text lists
 * that use this function.
 */
fun issueText(res: Texts, i: ChainIssue): String? = when (i) {
    is ChainIssue.TooFew -> res.getString(Res.string.config_chain_issue_too_few, i.count)
    is ChainIssue.TooMany -> res.getString(Res.string.config_chain_issue_too_many, i.count)
    is ChainIssue.Duplicate -> res.getString(Res.string.config_chain_issue_duplicate, i.name, i.first + 1, i.second + 1)
    is ChainIssue.UdpBlocked -> res.getString(
        Res.string.config_chain_issue_udp_blocked, i.next + 1, i.nextName, i.nextLabel, i.prev + 1, i.prevName, i.prevLabel
    )
    is ChainIssue.ExitNoUdp -> res.getString(Res.string.config_chain_issue_exit_no_udp, i.exitName, i.exitLabel)
    is ChainIssue.Whitelist -> null   // обрабатывается отдельно
    is ChainIssue.UdpUntested -> null
}

/** Like issueText, but positions in the validated list are shown as slot numbers of the chain. */
private fun slotIssueText(res: Texts, i: ChainIssue, slots: List<Int>): String? {
    // Maps an index in the validated list back to its chain slot. Example: if the chain is [A,
    // missing, C], then slots = [0, 2], so validated index 1 becomes slot 2 and is shown as 3. An
    // index outside slots is used as is.
    fun slot(p: Int) = (slots.getOrNull(p) ?: p) + 1
    return when (i) {
        is ChainIssue.Duplicate -> res.getString(Res.string.config_chain_issue_duplicate, i.name, slot(i.first), slot(i.second))
        is ChainIssue.UdpBlocked -> res.getString(
            Res.string.config_chain_issue_udp_blocked, slot(i.next), i.nextName, i.nextLabel, slot(i.prev), i.prevName, i.prevLabel
        )
        else -> issueText(res, i)
    }
}

/**
 * Lookup order is as follows. First comes a probe result stored on this screen under the slot key.
 * Next is the stored pair latency with the previous hop. Last is the hop's own latency, keyed by
 * node id or by "svc:" plus the service id. If none of these exists, the result is null.
 */
private fun latencyOf(
    tested: Map<String, Latency>,
    refList: List<HopRef>,
    latencyMap: Map<String, Latency>,
    i: Int,
    ref: HopRef,
): Latency? = tested[slotKey(refList, i)]
    ?: refList.getOrNull(i - 1)?.let { latencyMap[hopLatencyKey(it, ref)] }
    ?: when (ref) {
        is HopRef.Node -> latencyMap[ref.nodeId]
        is HopRef.Service -> latencyMap["svc:${ref.serviceId}"]
    }

/** Hop-и черновика: нода без данных → null. */
internal suspend fun chainEditDraftHops(
    refs: SnapshotStateList<HopRef>,
    repo: ConfigRepository,
): List<Hop?> = refs.toList().map { ref ->
    when (ref) {
        is HopRef.Node -> repo.node(ref.nodeId)?.let(repo::hopOf)
        is HopRef.Service -> repo.hopOfService(ref.serviceId)
    }
}

/**
 * Роут редактора цепочки. Создание — `exitServiceId` ставит экзитом; правка — `chainId`
 * грузит существующую. Проверка состава — `ChainValidator`.
 */
@Composable
fun ChainEditRouteScreen(chainId: String?, exitServiceId: String?) {
    // Route-level state holder for the editor. The repository comes from ConfigHolder, while
    // services and navigation come from composition locals.
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val res = Texts
    val repo = ConfigHolder.repo
    val scope = rememberCoroutineScope()
    val commands = rememberConfigCommands()

    // Null both in creation mode and when the repository has no chain for chainId.
    val editing = remember(chainId) { chainId?.let(repo::chain) }
    // Uses the existing chain's hops, or else a single service hop for exitServiceId, or else an
    // empty chain.
    val initialHops = remember(editing) {
        editing?.hops ?: listOfNotNull(exitServiceId?.let(HopRef::Service))
    }
    // This list is the source of truth for hop order. It is seeded from initialHops only once,
    // because the remember call has no key.
    val refs = remember {
        mutableStateListOf<HopRef>().apply {
            addAll(initialHops)
        }
    }
    // Holds only a user-typed name. A chain that was auto-named starts empty, so the derived
    // autoName is shown instead.
    val name = remember { mutableStateOf(if (editing != null && !editing.autoName) editing.name else "") }
    val nameEdited = remember { mutableStateOf(editing != null && !editing.autoName) }
    val attempted = remember { mutableStateOf(false) }
    val testing = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    // While non-null, the picker sheet is open, and the value carries the target slot index.
    val pick = remember { mutableStateOf<PickMode?>(null) }
    val query = remember { mutableStateOf("") }
    // Expansion flags for picker groups, keyed by group id, such as "mine" or a subscription id.
    val expanded = remember { mutableStateMapOf<String, Boolean>() }
    /** Результаты проб по ключу слота — только на время экрана. */
    val tested = remember { mutableStateMapOf<String, Latency>() }
    // Incremented after the detail cache is warmed, so that chainHops, which uses this value as a
    // remember key, is recomputed with the fetched details.
    val detailsVersion = remember { mutableIntStateOf(0) }

    val services = graph.services.services.collectAsState().value
    val nodes = repo.nodes.collectAsState().value
    val subs = repo.subs.collectAsState().value
    val latency = repo.latency.collectAsState().value
    val prefs = repo.prefs.collectAsState().value
    /** Прогреть кеш деталей всех доступных сервисов. */
    LaunchedEffect(services) {
        // Each fetch is wrapped in runCatching so that one failing service does not stop the
        // others. The effect reruns whenever the services list changes.
        usableServices(services).forEach { summary -> runCatching { graph.services.detail(summary.id) } }
        detailsVersion.intValue++
    }

    val refList = refs.toList()
    val hopNames = refList.map { repo.hopName(it) }
    val autoName = hopNames.filterNotNull().joinToString(" → ")
    // Recomputed when the refs, nodes, prefs, services or cache version change. A null entry marks
    // a hop whose data cannot be resolved.
    val chainHops = remember(refList, nodes, prefs, services, detailsVersion.intValue) {
        refList.map(repo::chainHop)
    }
    /** Хоп без данных (нода удалена) → цепочку нельзя сохранить, показываем «ошибка». */
    val missing = chainHops.any { it == null }
    // The validator sees only the resolved hops. Its issue indices therefore refer to the filtered
    // list, not to chain slots.
    val check = remember(chainHops) { ChainValidator.validate(chainHops.filterNotNull()) }
    // Slot index of each validated hop, so issue positions map back onto the full chain.
    val slots = chainHops.indices.filter { chainHops[it] != null }

    val protoStyle = SpanStyle(color = Nm.colors.navyDeep, fontWeight = FontWeight.Bold)
    // Node hops show the protocol plus either a UDP note or an address. The address is host:port
    // for own nodes (subId null) and the server for subscription nodes. A node lacking a proxy or
    // a record shows the "broken" text. Service hops show their region from the cache.
    val rows = refs.mapIndexed { i, ref ->
        val sub = when (ref) {
            is HopRef.Node -> {
                val p = repo.proxy(ref.nodeId)
                val rec = repo.node(ref.nodeId)
                if (p != null && rec != null) {
                    listOf(
                        p.protocolLabel,
                        udpNote(res, repo, ref.nodeId) ?: if (rec.subId == null) p.hostPort else p.server,
                    ).joinToString(" · ")
                } else {
                    res.getString(Res.string.config_chain_broken)
                }
            }
            is HopRef.Service -> graph.services.cached(ref.serviceId)
                ?.let { s -> res.getString(Res.string.config_chain_calvovex_sub, s.regionLabel) }
                ?: res.getString(Res.string.config_chain_broken)
        }
        HopRow(
            key = ref.key(),
            name = hopNames[i] ?: "?",
            sub = AnnotatedString(sub),
            latency = latencyOf(tested, refList, latency, i, ref),
        )
    }
    // A sum is shown only when every slot has an Ms value. For example, 40 + 55 + 30 gives 125 ms.
    // Any timeout shows the timeout text, and any other gap, such as a slot that is still testing
    // or has no data, shows a dash.
    val total = when {
        refs.isEmpty() -> "—"
        else -> {
            val lats = refList.mapIndexed { i, ref -> latencyOf(tested, refList, latency, i, ref) }
            when {
                lats.all { it is Latency.Ms } -> res.getString(
                    Res.string.config_latency_ms,
                    lats.sumOf { (it as Latency.Ms).ms },
                )
                lats.any { it == Latency.Timeout } -> res.getString(Res.string.config_latency_timeout)
                else -> "—"
            }
        }
    }
    // A real IP appears only when the last hop is a service whose summary is cached. In every
    // other case the "unknown" text is shown.
    val exitIp = (refs.lastOrNull() as? HopRef.Service)
        ?.let { graph.services.cached(it.serviceId)?.exitIp ?: res.getString(Res.string.config_chain_exit_unknown) }
        ?: res.getString(Res.string.config_chain_exit_unknown)

    // w.hop is an index in the validated list, so it is first mapped to its chain slot. Notes are
    // dropped when that slot is not a service hop, and the text shows the one-based slot number.
    val whitelists = check.issues.filterIsInstance<ChainIssue.Whitelist>().mapNotNull { w ->
        val slot = slots.getOrNull(w.hop) ?: return@mapNotNull null
        val service = refs.getOrNull(slot) as? HopRef.Service ?: return@mapNotNull null
        val ip = w.prevAddress
        // Адрес уже в whitelist → заметку не показываем.
        if (ip != null && repo.whitelistHas(service.serviceId, ip)) {
            return@mapNotNull null
        }
        WhitelistNote(
            title = res.getString(Res.string.config_chain_whitelist_title, w.hopName),
            text = if (ip != null)
                res.getString(Res.string.config_chain_whitelist_text, w.prevName, ip, slot + 1)
            else
                res.getString(Res.string.config_chain_whitelist_text_noip, w.prevName, slot + 1),
            onGo = { commands.openWhitelist(repo, service.serviceId, ip) },
        )
    }
    // missing — первой строкой.
    val problems = buildList {
        // Blocking issues other than UdpBlocked stay hidden until the user has pressed Test or
        // Save. UdpBlocked issues are shown immediately.
        if (missing) add(res.getString(Res.string.config_chain_broken))
        check.blocking.filter { attempted.value || it is ChainIssue.UdpBlocked }
            .mapNotNull { slotIssueText(res, it, slots) }.forEach(::add)
    }
    // Only ExitNoUdp warnings reach the screen. Any other warning type is filtered out here.
    val warnings = check.warnings.filterIsInstance<ChainIssue.ExitNoUdp>()
        .mapNotNull { issueText(res, it) }

    fun finish() = nav.back()

    // coroutineScope waits for any children that chainEditTest launches. The finally block clears
    // the testing flag even when the test fails or is cancelled.
    suspend fun test() {
        try {
            coroutineScope { chainEditTest(nav, res, editing, graph, refs, repo, testing, name, autoName, tested) }
        } finally {
            testing.value = false
        }
    }

    /** Пустое имя или совпадающее с авто-именем сбрасывается к авто-имени. */
    fun applyAutoName() {
        // Example: if autoName is "A → B" and the user typed " A → B ", the name is cleared and
        // nameEdited becomes false, so the chain keeps following its hops.
        val newName = name.value.trim()
        when {
            newName.isEmpty() || newName == autoName -> {
                name.value = ""
                nameEdited.value = false
            }
            nameEdited.value -> {}                                  // поле уже введено — не трогаем
            else -> {
                // This branch is reached only when text is present but not marked as edited. It
                // marks the name as user-set and caps it at 60 characters, the same limit onName
                // uses.
                nameEdited.value = true
                name.value = newName.take(60)
            }
        }
    }

    // The finally block resets saving whether the save succeeds, throws or is cancelled, so the
    // Save action works again afterwards.
    suspend fun save() {
        try {
            // This runs before saving so that name and the autoName flag agree.
            applyAutoName()
            chainEditRouteSave(check, refs, graph, nav, res, repo, editing, saving, name, autoName, nameEdited)
        } finally {
            saving.value = false
        }
    }

    // The displayed name is the typed one only when nameEdited is true. canAdd caps the chain at
    // three hops.
    ChainEditScreen(
        state = ChainEditState(
            editing = editing != null,
            name = if (nameEdited.value) name.value else autoName,
            autoName = autoName,
            hops = rows,
            canAdd = refs.size < 3,
            total = total,
            exitIp = exitIp,
            whitelist = whitelists,
            problems = problems,
            warnings = warnings,
            testing = testing.value,
            saving = saving.value,
        ),
        actions = ChainEditActions(
            onClose = { finish() },
            onName = { nameEdited.value = true; name.value = it.take(60) },
            onPick = { index -> if (index >= 0) { query.value = ""; pick.value = PickMode.Replace(index) } },
            onAdd = {
                query.value = ""
                // При создании сервис-экзит остаётся последним слотом.
                val atExit = exitServiceId != null &&
                    (refs.lastOrNull() as? HopRef.Service)?.serviceId == exitServiceId
                pick.value = PickMode.Add(if (atExit) refs.size - 1 else refs.size)
            },
            onRemove = { index ->
                if (index in refs.indices) {
                    tested.remove(refs[index].key())   // замер держался за хоп — уходит вместе с ним
                    refs.removeAt(index)
                }
            },
            onMove = { from, to ->
                if (from in refs.indices && to in refs.indices) {
                    // The move works by removing and then inserting at the target. For example,
                    // moving from 0 to 2 turns [A, B, C] into [B, C, A]. Probe results are keyed
                    // by slot, so their slots can shift with the move.
                    val ref = refs.removeAt(from)
                    refs.add(to, ref)
                }
            },
            onTest = {
                if (!testing.value) {
                    // A test needs at least two hops and no unresolved hop. Otherwise only
                    // attempted is set, which reveals the blocking issues.
                    if (refs.size >= 2 && !missing) {
                        testing.value = true
                        // runCatching keeps exceptions from the test out of the scope. The testing
                        // flag is already reset by test() itself.
                        scope.launch { runCatching { test() } }
                    } else {
                        attempted.value = true
                    }
                }
            },
            onSave = {
                if (!saving.value) {
                    // attempted is set before the checks so that a refused save still reveals why
                    // it was refused.
                    attempted.value = true
                    if (!missing && check.canSave) {
                        saving.value = true
                        // The save is launched only when the chain has no missing hop and the
                        // validator allows saving. saving then blocks repeat taps until save()
                        // finishes.
                        scope.launch { runCatching { save() } }
                    }
                }
            },
        ),
    )

    // Reading pick.value here ties the sheet's visibility to that state. Setting it to null on
    // dismiss or on a successful pick closes the sheet.
    val mode = pick.value
    if (mode != null) {
        // This is null in Add mode, or when the Replace index no longer points into the chain.
        val replacing = (mode as? PickMode.Replace)?.let { refs.getOrNull(it.index) }
        val title = res.getString(Res.string.config_pick_hop_title, mode.index + 1)
        val subtitle = when {
            replacing != null -> res.getString(
                Res.string.config_pick_hop_replace, repo.hopName(replacing) ?: "?",
            )
            // In Add mode with an index before the end, the new hop is inserted in front of the
            // hop currently at that index. For example, index 1 in a three-hop chain means "before
            // the second hop".
            mode.index < refs.size -> res.getString(
                Res.string.config_pick_hop_insert, repo.hopName(refs[mode.index]) ?: "?",
            )
            else -> res.getString(Res.string.config_pick_hop_add)
        }
        // The picker gets subscription id/name pairs, live latency, and stored per-id measurements
        // from prefs, which it uses for ranking.
        val pickerState = hopPickerState(
            res, repo, services, nodes, subs.map { it.id to it.name }, latency, prefs.latency,
            refList, replacing, title, subtitle, query.value, expanded, protoStyle,
        )
        BoardSheet(onDismiss = { pick.value = null }) {
            HopPickerContent(
                state = pickerState,
                onQuery = { query.value = it },
                onPick = { key ->
                    val picked = refFromKey(key)
                    // Дубль запрещён (кроме замены хопа на него же).
                    if (picked != null && (picked == replacing || !refs.contains(picked))) {
                        // The sheet closes only after an accepted pick. A rejected duplicate
                        // leaves it open.
                        when (mode) {
                            is PickMode.Replace -> if (mode.index in refs.indices) {
                                // The probe result for the outgoing hop's own key is dropped, so a
                                // stale value is not shown for the new hop.
                                tested.remove(refs[mode.index].key())
                                refs[mode.index] = picked
                            }
                            is PickMode.Add -> refs.add(mode.index.coerceIn(0, refs.size), picked)
                        }
                        // Clearing the mode removes the sheet on the next recomposition.
                        pick.value = null
                    }
                },
                onToggleGroup = { id -> expanded[id] = !(expanded[id] ?: false) },
            )
        }
    }
}

/**
 * The inverse of HopRef.key(). For example, "s:x1" gives Service("x1"). Any other prefix yields
 * null, and the picker then ignores the tap.
 */
fun refFromKey(key: String): HopRef? = when {
    key.startsWith("n:") -> HopRef.Node(key.removePrefix("n:"))
    key.startsWith("s:") -> HopRef.Service(key.removePrefix("s:"))
    else -> null
}

/**
 * Builds picker groups in a fixed order: services, then own nodes, then one group per subscription
 * in the order given by subs. Each group is filtered by the search query and may be collapsed.
 */
fun hopPickerState(
    res: Texts,
    repo: ConfigRepository,
    services: List<ServiceSummary>?,
    nodes: List<NodeRecord>,
    subs: List<Pair<String, String>>,
    latency: Map<String, Latency>,
    stored: Map<String, Int>,
    refs: List<HopRef>,
    replacing: HopRef?,
    title: String,
    subtitle: String,
    query: String,
    expanded: Map<String, Boolean>,
    protoStyle: SpanStyle,
): HopPickerState {
    // The query is trimmed and lowercased once. An empty query matches every row.
    val q = query.trim().lowercase()
    val groups = ArrayList<PickGroup>()

    fun matches(name: String, address: String) = q.isEmpty() ||
        name.lowercase().contains(q) || address.lowercase().contains(q)

    // The hop being replaced is flagged as current rather than inChain, so it can be picked again.
    // Every other hop already in the chain is flagged inChain.
    fun row(ref: HopRef, name: String, sub: AnnotatedString, lat: Latency?) = PickRow(
        key = ref.key(),
        name = name,
        sub = sub,
        latency = lat,
        inChain = ref != replacing && ref in refs,   // уже в цепочке
        current = ref == replacing,
    )

    /** Порядок в подписке: сохранённый замер, иначе текущий (кроме идущего). */
    fun rank(id: String): Long =
        latencyRank(Latency.of(stored[id]) ?: latency[id]?.takeIf { it !is Latency.Testing })

    // Nodes without a proxy are skipped. Own nodes show host:port plus a UDP note, while
    // subscription nodes show only the server.
    fun nodeRows(list: List<NodeRecord>, mine: Boolean): List<PickRow> = list.mapNotNull { rec ->
        val p = repo.proxy(rec) ?: return@mapNotNull null
        val address = if (mine) p.hostPort else p.server
        if (!matches(rec.name, address)) return@mapNotNull null
        val note = if (mine) udpNote(res, repo, rec.id) else null
        row(
            ref = HopRef.Node(rec.id),
            name = rec.name,
            sub = protoLineText(p.protocolLabel, listOfNotNull(address, note), protoStyle),
            lat = latency[rec.id],
        )
    }

    // Services are matched by their display title or their exit IP.
    val svcRows = usableServices(services)
        .filter { matches(repo.serviceTitle(it.type, it.id), it.exitIp) }
        .map { s ->
            row(
                ref = HopRef.Service(s.id),
                name = repo.serviceTitle(s.type, s.id),
                sub = AnnotatedString(serviceSubtitle(res, s, repo.serviceProtocols.value[s.id])),
                lat = latency["svc:${s.id}"],
            )
        }
    // The services group is never collapsed, so its hidden count is always 0.
    groups.add(PickGroup("svc", res.getString(Res.string.config_group_services), svcRows, 0, false))

    val mine = nodeRows(nodes.filter { it.subId == null }, true)
    // The group collapses only when there is no query, it is not expanded, and it has more than
    // six rows. For example, 9 nodes show 5 rows with 4 hidden.
    val mineOpen = q.isNotEmpty() || expanded["mine"] == true || mine.size <= 6
    groups.add(
        PickGroup(
            "mine", res.getString(Res.string.config_group_mine), if (mineOpen) mine else mine.take(5),
            hidden = if (mineOpen) 0 else mine.size - 5, expanded = expanded["mine"] == true && q.isEmpty(),
        )
    )

    for ((id, subName) in subs) {
        // Subscription nodes are ordered by rank, which uses the stored measurement and falls back
        // to a live one that is not still testing. A group with more than three rows collapses to
        // two, so 7 nodes show 2 with 5 hidden. The expanded flag reads false while a search is
        // active.
        val list = nodeRows(nodes.filter { it.subId == id }.sortedBy { rank(it.id) }, false)
        val open = q.isNotEmpty() || expanded[id] == true || list.size <= 3
        groups.add(
            PickGroup(
                id, res.getString(Res.string.config_pick_group_sub, subName), if (open) list else list.take(2),
                hidden = if (open) 0 else list.size - 2, expanded = expanded[id] == true && q.isEmpty(),
            )
        )
    }
    return HopPickerState(title, subtitle, query, groups)
}

/**
 * The protocol label is drawn in protoStyle, and each further part follows after " · ". For
 * example, "P" with ["addr", "note"] renders as "P · addr · note", and an empty rest leaves only
 * the label.
 */
fun protoLineText(proto: String, rest: List<String>, protoStyle: SpanStyle): AnnotatedString = buildAnnotatedString {
    withStyle(protoStyle) { append(proto) }
    rest.forEach {
        append(" · ")
        append(it)
    }
}
