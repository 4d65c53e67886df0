/*
 * Stores a manually entered node, adding it when no existing record is being edited and updating
 * that record otherwise. It then shows a snackbar with the node's name and navigates.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_manual_saved
import com.calvovex.client.resources.config_manual_updated

/** 保存节点：新建或更新节点。 */
internal suspend fun saveManualRoute(
    editing: NodeRecord?,
    repo: ConfigRepository,
    nav: AppNav,
    res: Texts,
    node: ProxyNode,
) {
    // A new node leads to the Config tab, while an edit returns to the previous screen.
    if (editing == null) {
        // Awaiting the background job means the snackbar and navigation happen only after the
        // repository call finishes.
        repo.startInBackground { addManual(node) }.await()
        nav.snack(res.getString(Res.string.config_manual_saved, node.name))
        nav.switchTab(MainTab.Config)
    } else {
        repo.startInBackground { updateNode(editing.id, node) }.await()
        nav.snack(res.getString(Res.string.config_manual_updated, node.name))
        nav.back()
    }
}
