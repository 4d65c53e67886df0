/*
 * Saves a chain being created or edited, and first gates the save on UDP reachability. Each hop
 * index listed in check.needsUdpTest is tested one at a time in the background. A busy engine or
 * an unreachable hop stops the whole save, clears the saving flag and shows a snackbar. Hops that
 * pass are resolved, validated, stored and then tested, before navigation moves on.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.importer.chain.ChainCheck
import com.calvovex.client.importer.chain.ChainValidator
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.config_chain_saved
import com.calvovex.client.resources.config_chain_testing_udp
import com.calvovex.client.resources.config_chain_udp_unreachable

/**
 * 保存链（chain route edit 页）。先按跳 UDP 可达拦截（需测的跳任一不可达
 * 则整链不保存），通过再把 refs → ChainHop 校验入库。新建入库进 Config 列表；
 * 编辑入库返回上一页。
 */
suspend fun chainEditRouteSave(
    check: ChainCheck, refs: SnapshotStateList<HopRef>, graph: AppGraph, nav: AppNav,
    res: Texts, repo: ConfigRepository, editing: ChainRecord?,
    saving: MutableState<Boolean>, name: MutableState<String>,
    autoName: String, nameEdited: MutableState<Boolean>,
) {
    // 对需 UDP 测试的每跳逐一单测——任一不可达则整链不保存。
    for (i in check.needsUdpTest) {
        // Indexes out of range and refs that are not node refs are skipped, so only node hops get
        // a UDP test.
        val ref = refs.getOrNull(i) as? HopRef.Node ?: continue
        // testBlocked 为真时不做 UDP 测试，提示忙并中止保存。
        if (graph.engine.testBlocked(ConnectTarget.Imported(ref.nodeId))) {
            saving.value = false; nav.snack(res.getString(Res.string.check_busy_connected)); return
        }
        val nodeName = repo.node(ref.nodeId)?.name.orEmpty()
        nav.snack(res.getString(Res.string.config_chain_testing_udp, nodeName))
        val p = repo.startInBackground { testNodeUdp(ref) }
        if (p.await() == null) {
            // A null test result counts as unreachable. The message uses the 1-based hop position,
            // so index 0 is reported as hop 1.
            saving.value = false; nav.snack(res.getString(Res.string.config_chain_udp_unreachable, i + 1)); return
        }
    }

    // Refs that chainHop cannot resolve are dropped before validation, but the record still stores
    // every ref.
    val hops = refs.mapNotNull { repo.chainHop(it) }  // 校验以已解析 hops
    val re = ChainValidator.validate(hops)
    if (!re.canSave) { saving.value = false; return }

    // A name of "  " trims to empty, so the chain falls back to autoName.
    val finalName = name.value.trim().ifEmpty { autoName }
    // A new chain gets an empty id and a createdAt of zero, while an edit keeps its existing
    // values.
    val record = ChainRecord(
        id = editing?.id ?: "", name = finalName, hops = refs.toList(),
        createdAt = editing?.createdAt ?: 0L,
        // 自动命名规则——未手改过名字或名字为空 → 继续跟随语义名；手改过 → 锁定不再追随。
        autoName = !nameEdited.value || name.value.isBlank(),
    )
    // The save is awaited because its returned id is needed to start the chain test, which then
    // runs without being awaited.
    val id = repo.startInBackground { saveChainRecord(record) }.await()
    repo.runInBackground { runChainTest(id) }
    nav.snack(res.getString(Res.string.config_chain_saved, finalName))
    if (editing == null) nav.switchTab(MainTab.Config) else nav.back()
}
