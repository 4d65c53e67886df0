/*
 * Runs a one-off check of the chain being edited and reports the outcome in a snackbar. It first
 * resolves the draft hops, then waits for the engine's final Done progress and passes that result
 * through demoAdjust. It writes a latency for each slot into tested and queues a background record
 * of the hop latencies. The testing flag is cleared on each normal return path, including the
 * early exits.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.feature.config.data.Latency
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.config_chain_broken
import com.calvovex.client.resources.config_chain_reason_whitelist
import com.calvovex.client.resources.config_chain_step_timeout
import com.calvovex.client.resources.config_chain_test_failed
import com.calvovex.client.resources.config_chain_tested
import com.calvovex.client.resources.config_check_handshake_fail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first

/**
 * 链编辑页的「测试」：用引擎 check 整条链，把各跳延迟写入 [tested] 并提示结果。
 */
internal suspend fun CoroutineScope.chainEditTest(
    nav: AppNav,
    res: Texts,
    editing: ChainRecord?,
    graph: AppGraph,
    refs: SnapshotStateList<HopRef>,
    repo: ConfigRepository,
    testing: MutableState<Boolean>,
    name: MutableState<String>,
    autoName: String,
    tested: SnapshotStateMap<String, Latency>,
) {
    // A null entry means a hop ref no longer resolves, so the test is refused before the engine is
    // touched.
    val hops = chainEditDraftHops(refs, repo)
    if (hops.any { it == null }) {
        testing.value = false
        nav.snack(res.getString(Res.string.config_chain_broken))
        return
    }
    // 库内已有链按其 id 测试；新建链用 "draft" 占位
    val target = ConnectTarget.Chain(editing?.id ?: "draft")
    // This is checked before the check starts, and the same busy message is shown if the result
    // itself reports busy.
    if (graph.engine.testBlocked(target)) {
        testing.value = false
        nav.snack(res.getString(Res.string.check_busy_connected))
        return
    }
    // Progress events are dropped, and this suspends until the first Done arrives. A blank name
    // field falls back to autoName.
    val result = graph.engine.check(
        CheckRequest(
            target = target,
            resolved = ResolvedTarget(
                target,
                name.value.ifBlank { autoName },
                null,
                null,
                hops.filterNotNull(),
            ),
        ),
    ).filterIsInstance<CheckProgress.Done>().first().result
    if (result.busy) {
        testing.value = false
        nav.snack(res.getString(Res.string.check_busy_connected))
        return
    }
    // 按各跳对应的节点记录交给 demoAdjust 调整检测结果
    val nodeRecs = refs.map { (it as? HopRef.Node)?.let { ref -> repo.node(ref.nodeId) } }
    val list = refs.toList()
    val adjusted = demoAdjust(graph, repo, result, nodeRecs, list)
    // A hop that is missing from the result or has no latency counts as Timeout. For example,
    // three refs with two result hops marks index 2 as Timeout.
    list.indices.forEach { index ->
        tested[slotKey(list, index)] =
            adjusted.hops.getOrNull(index)?.latencyMs?.let(Latency::Ms) ?: Latency.Timeout
    }
    repo.runInBackground(RecordHopLatencies(list, adjusted))
    testing.value = false
    // failIndex is zero-based and is shown as failIndex + 1. On success, the total is latencyMs,
    // or else the hop sum with null counted as 0: 40, null and 60 give 100.
    val failIndex = firstFailure(adjusted, refs.size)
    nav.snack(
        if (failIndex == null)
            res.getString(Res.string.config_chain_tested, adjusted.latencyMs ?: adjusted.hops.sumOf { it.latencyMs ?: 0 })
        else
            res.getString(
                Res.string.config_chain_test_failed,
                failIndex + 1,
                when {
                    // The reason is chosen in this order: a whitelist error, then a missing
                    // latency as a step timeout, and otherwise a handshake failure.
                    adjusted.hops.getOrNull(failIndex)?.error == "whitelist" ->
                        res.getString(Res.string.config_chain_reason_whitelist)
                    adjusted.hops.getOrNull(failIndex)?.latencyMs == null ->
                        res.getString(Res.string.config_chain_step_timeout)
                    else -> res.getString(Res.string.config_check_handshake_fail)
                },
            ),
    )
}
