/*
 * Backs the subscription add/edit form and the subscription detail page. The URL helpers check and
 * extract links, and fetchView turns a successful fetch into display strings. SubFormRouteScreen
 * keeps its form state in remembered mutable states and sends every URL change through startFetch.
 * startFetch cancels the previous job, clears the stored outcome, checks for duplicates against
 * repo.subs.value, then launches a debounced repo.fetch whose success fills in the name and
 * interval unless the user set them. subDetailState turns a SubRecord and its sorted node items
 * into SubDetailState, which SubDetailRouteScreen rebuilds from repository flows on every
 * recomposition.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.SubFormRoute
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord
import com.calvovex.client.feature.config.data.autoStopped
import com.calvovex.client.feature.config.data.hasTraffic
import com.calvovex.client.feature.config.data.used
import com.calvovex.client.feature.config.data.sameUrl
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionHeaders
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.config_sub_exists
import com.calvovex.client.resources.config_sub_fail_stopped
import com.calvovex.client.resources.config_sub_not_url
import com.calvovex.client.resources.config_sub_result_fail
import com.calvovex.client.resources.config_sub_result_none
import com.calvovex.client.resources.config_sub_result_ok
import com.calvovex.client.resources.config_sub_total_left
import com.calvovex.client.LocalAppGraph
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.text.Regex
import kotlin.text.RegexOption

fun looksLikeUrl(s: String): Boolean {
    val t = s.trim()
    if (!t.startsWith("https://", true) && !t.startsWith("http://", true)) return false
    val host = t.substringAfter("://").substringBefore('/').substringBefore('?')
        .substringBefore('#')
    return host.length >= 3 && host.none { it.isWhitespace() }
}

/** 从剪贴板混合文本里抽出首条 http(s) 链接;没有时退回整串 trim 后判断。 */
fun firstUrl(text: String): String? {
    // A match stops at whitespace, quotes or angle brackets, so a link inside a sentence ends at
    // the next space. A regex hit is returned without going through looksLikeUrl; only the
    // whole-text fallback is checked.
    val re = Regex("https?://[^\\s\"'<>]+", RegexOption.IGNORE_CASE)
    return re.find(text)?.value ?: text.trim().takeIf(::looksLikeUrl)
}

/**
 * Traffic shows used-of-total when userInfo reports traffic, shows used bytes alone when only used
 * is known, and is otherwise null. An expire of zero or less counts as absent.
 */
fun fetchView(o: FetchOutcome.Success): FetchView.Ok {
    val r = o.result
    val info = o.meta.userInfo
    return FetchView.Ok(
        format = r.format.label,
        nodeCount = r.nodes.size,
        traffic = when {
            // Comparing with true treats a null info as false; a missing used or total becomes 0.
            info?.hasTraffic == true -> Fmt.usedOfTotal(info.used ?: 0L, info.total ?: 0L)
            info?.used != null -> Fmt.bytes(info.used!!)
            else -> null
        },
        expire = info?.expire?.takeIf { it > 0 }?.let(Fmt::dateOfSeconds),
        protocols = r.protocolSummary().joinToString(" · ") { (p, n) -> "$p $n" },
        rules = r.ruleCount,
    )
}

@Composable
fun SubFormRouteScreen(subId: String?, url: String?) {
    val nav = LocalAppNav.current
    val host = LocalAppGraph.current.host
    val s = Texts
    val repo = ConfigHolder.repo
    val scope = rememberCoroutineScope()
    // Resolved once per subId; a null subId leaves editing null, which puts the form in create
    // mode.
    val editing = remember(subId) { subId?.let(repo::sub) }

    // 判重基准统一用 repo.subs.value。
    fun duplicateOf(u: String) = sameUrl(u, repo.subs.value, subId)

    // Remembered without keys, so the initial URL, name and interval are read only on first
    // composition. The url argument is used only when not editing.
    val state = remember {
        mutableStateOf(SubFormState(editing != null, url = editing?.url ?: (url ?: ""), name = editing?.name ?: "", interval = editing?.intervalHours ?: 24, fetch = FetchView.Idle))
    }
    // 拉取成功的结果,保存时使用。
    val outcome = remember { mutableStateOf<FetchOutcome.Success?>(null) }
    val autoName = remember { mutableStateOf(editing == null) } // 新建→跟随标题；手改名字即停止
    val intervalTouched = remember { mutableStateOf(editing != null) } // 手动点过预设后不再采用服务器建议间隔
    val fetchJob = remember { mutableStateOf<Job?>(null) } // 防抖取消飞行中的拉取
    val existingId = remember { mutableStateOf<String?>(null) } // 当前 URL 命中的已有订阅 id(更新模式)

    // wait is a debounce in milliseconds: 800 while typing, 0 for paste, the fetch button and the
    // deep link. Every call first cancels the running job and clears outcome, whichever branch it
    // then takes.
    fun startFetch(u: String, wait: Long) {
        fetchJob.value?.cancel()
        outcome.value = null // 无论哪条分支先失效旧结果,防保存用到过期的
        val t = u.trim()
        // 编辑模式 URL 未改不重拉。
        if (t.isEmpty() || (editing != null && t == editing.url)) {
            state.value = state.value.copy(fetch = FetchView.Idle); return
        }
        // An explicit action (wait 0) shows a non-retryable not-a-URL error. While typing, partial
        // input just goes back to Idle.
        if (!looksLikeUrl(t)) {
            state.value = state.value.copy(
                fetch = if (wait == 0L) FetchView.Failed(s.getString(Res.string.config_sub_not_url), retry = false) else FetchView.Idle,
            )
            return
        }
        // 编辑模式下 URL 与其他订阅重复时直接拦下。
        val dup = duplicateOf(t)
        // In create mode a duplicate is not rejected; it falls through into update mode below.
        if (dup != null && editing != null) {
            state.value = state.value.copy(fetch = FetchView.Failed(s.getString(Res.string.config_sub_exists, dup.name), retry = false))
            return
        }
        // Read again inside the coroutine. A newer call cancels this job before it can overwrite
        // the value, so the coroutine sees its own call's result.
        existingId.value = dup?.id   // null=新建;非 null=更新已有订阅
        // 命中已有 → 进「更新」模式,名字未手改时沿用原名。
        if (dup != null) {
            state.value = state.value.copy(
                name = if (autoName.value) dup.name else state.value.name,
                // 未手点过预设时沿用已有订阅的间隔。
                interval = if (intervalTouched.value) state.value.interval else dup.intervalHours,
                existing = dup.name,
            )
        } else {
            state.value = state.value.copy(existing = null)
        }
        fetchJob.value = scope.launch {
            if (wait > 0) delay(wait)
            // Loading is set only after the debounce, so a job cancelled during the delay leaves
            // the previous fetch view in place.
            state.value = state.value.copy(fetch = FetchView.Loading)
            when (val r = repo.fetch(t)) {
                is FetchOutcome.Success -> {
                    outcome.value = r
                    var next = state.value.copy(fetch = fetchView(r))
                    // Only for a new subscription. The server title is used, or else a name
                    // derived from the URL. A name the user cleared to blank is refilled and
                    // auto-naming turns back on.
                    if (existingId.value == null && (autoName.value || next.name.isBlank())) {
                        next = next.copy(name = r.meta.title?.takeIf { it.isNotBlank() } ?: SubscriptionHeaders.nameFromUrl(t))
                        autoName.value = true
                    }
                    // 仅当用户没手点过间隔预设时,采用服务器建议间隔。
                    if (existingId.value == null && !intervalTouched.value && r.meta.updateIntervalHours != null) {
                        // The server's suggested hours are snapped to the nearest preset, not used
                        // as-is.
                        next = next.copy(interval = SubscriptionHeaders.nearestPresetHours(r.meta.updateIntervalHours))
                    }
                    state.value = next
                }
                is FetchOutcome.Failure -> state.value =
                    state.value.copy(fetch = FetchView.Failed(r.message))
            }
        }
    }

    // 深链带 url 直达：进页即发起首抓，免使用户再点一次。
    LaunchedEffect(Unit) {
        if (editing == null && !url.isNullOrBlank()) {
            // 等 store 加载完成后再首抓,以便 URL 判重可用。
            repo.awaitLoaded()
            // wait 0 makes an invalid deep-link URL show the not-a-URL error at once instead of
            // going quietly Idle.
            startFetch(url, 0L)
        }
    }

    // Name and outcome are captured before launching, so later edits don't change what is saved. r
    // can be null, for example when editing with an unchanged URL, because startFetch never
    // fetches then.
    fun save() {
        if (!state.value.canSave) return
        val name = state.value.name.trim()
        val r = outcome.value
        // saving is set before the coroutine starts, so the form reflects it straight away.
        state.value = state.value.copy(saving = true)
        scope.launch { saveSubscription(editing, r, repo, state, existingId, name, nav, s) }
    }

    SubscriptionFormScreen(
        state = state.value,
        onClose = { nav.back() },
        onUrl = { u -> state.value = state.value.copy(url = u); startFetch(u, 800) },
        onPaste = {
            // 剪贴板可能是整段混合文本 → 抽首条 http(s) 链接再填。
            val u = host.clipboard.readText()?.let(::firstUrl)
            if (u == null) nav.snack(s.getString(Res.string.config_sub_not_url))
            else { state.value = state.value.copy(url = u); startFetch(u, 0) }
        },
        onFetch = { startFetch(state.value.url, 0) }, // 按当前 URL 重新获取
        onName = { n -> autoName.value = false; state.value = state.value.copy(name = n.take(60)) },
        onInterval = { h -> intervalTouched.value = true; state.value = state.value.copy(interval = h) }, // 手点过预设后不再采用服务器建议间隔
        onSave = { save() },
        false,
    )
}

// 把订阅记录与节点列表整理成详情页状态。
fun subDetailState(
    res: Texts, repo: ConfigRepository, sub: SubRecord, nodes: List<NodeItem>,
    refreshing: Boolean, expanded: Boolean, selected: ConnectTarget?,
): SubDetailState {
    val total = sub.total
    val used = sub.used
    // True only when both values are present, which is what makes the !! assertions below hold.
    val hasTraffic = sub.hasTraffic && used != null && total != null
    // Built only when there is a last error. usable is the last success date. When auto-stopped,
    // the stop notice is appended to the raw reason with no separator; a null raw reason leaves
    // only the notice.
    val failure = sub.lastError?.let {
        val (title, raw) = splitReason(it)
        val usable = sub.lastSuccessAt?.let(Fmt::md)
        val reason = if (sub.autoStopped) {
            listOfNotNull(raw, res.getString(Res.string.config_sub_fail_stopped)).joinToString("")
        } else raw
        SubFailure(title, reason, usable, nodes.size)
    }
    // Remaining traffic is clamped at zero and the fraction to 0..1: total 10 GB with 12 GB used
    // shows 0 left and a fraction of 1. With an error, the text is "none" when there are no nodes
    // and "fail" when old nodes remain.
    return SubDetailState(
        id = sub.id, name = sub.name,
        used = if (hasTraffic) Fmt.bytes(used!!) else null,
        totalLine = if (hasTraffic)
            res.getString(Res.string.config_sub_total_left, Fmt.bytes(total!!), Fmt.bytes((total - used!!).coerceAtLeast(0L))) else null,
        usedFraction = if (hasTraffic) (used!!.toFloat() / total!!).coerceIn(0f, 1f) else null,
        expire = sub.expire?.takeIf { it > 0 }?.let(Fmt::dateOfSeconds),
        interval = sub.intervalHours, lastUpdate = (sub.lastSuccessAt ?: sub.lastAttemptAt)?.let(Fmt::full),
        resultOk = sub.lastError == null && sub.lastSuccessAt != null,
        resultText = if (sub.lastError != null) res.getString(if (nodes.isEmpty()) Res.string.config_sub_result_none else Res.string.config_sub_result_fail)
        else if (sub.lastSuccessAt != null) res.getString(Res.string.config_sub_result_ok, nodes.size)
        else res.getString(Res.string.config_sub_result_none),
        failure = failure, refreshing = refreshing, nodes = nodes, expanded = expanded, selected = selected,
    )
}

@Composable
fun SubDetailRouteScreen(subId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val s = Texts
    val repo = ConfigHolder.repo
    val commands = rememberConfigCommands()
    val ui = remember { ConfigUi() }
    val scope = rememberCoroutineScope()

    val subs by repo.subs.collectAsState()
    val nodes by repo.nodes.collectAsState()
    val latency by repo.latency.collectAsState()
    val refreshing by repo.refreshing.collectAsState()
    val prefs by repo.prefs.collectAsState()
    val selected by graph.connection.selected.collectAsState()

    // Looked up again in the collected list on every recomposition, so edits and deletions
    // elsewhere show up here.
    val sub = subs.firstOrNull { it.id == subId }
    // The host stays while the page does, so a delete begun here runs to its end; going back is
    // left to the branch below, which a deleted subscription also takes (one back, not two).
    ConfigActionsHost(ui, commands)
    if (sub == null) {
        // Goes back only after loading finishes and the repository still lacks the id, so a page
        // opened before the store loads is not closed early.
        LaunchedEffect(Unit) { if (repo.awaitLoaded() && repo.sub(subId) == null) nav.back() }
        return
    }

    // Recomputed when nodes, latency, the subscription or prefs change. Keeps only this
    // subscription's nodes, drops those nodeItem maps to null, and sorts by latency.
    val items = remember(nodes, latency, sub, prefs) {
        sortNodes(nodes.filter { it.subId == sub.id }.mapNotNull { nodeItem(repo, it, latency) }, prefs, byLatency = true)
    }
    // The "detail:<id>" key is the same one onToggleExpanded flips, so the expanded state lives in
    // prefs.
    val detail = subDetailState(s, repo, sub, items, sub.id in refreshing, "detail:${sub.id}" in prefs.expanded, selected)

    // onMenu and onDelete only set fields on ui, which is handed to the ConfigActionsHost composed
    // above.
    SubscriptionDetailScreen(
        state = detail,
        onBack = { nav.back() },
        onEdit = { nav.navigate(SubFormRoute(sub.id)) },
        onRefresh = { scope.launch { subDetailRefresh(repo, nav, s, sub) } },
        onToggleExpanded = { repo.toggleExpanded("detail:${sub.id}") },
        onTestAll = { if (graph.engine.testBlocked(null)) nav.snack(s.getString(Res.string.check_busy_connected)); repo.runInBackground { testSubscriptionNodes(this, sub) } },
        onSelect = { commands.select(ConnectTarget.Imported(it.id), it.name) },
        onMenu = { ui.sheet = ConfigSheet.NodeMenu(it.id) },
        onDelete = { ui.dialog = ConfigDialog.DeleteSub(sub.id) },
    )
}
