/*
 * Gathers every user action on the configuration list screen into one object whose methods do
 * nothing until overridden. Callers can therefore hold a single instance, and subclasses handle
 * only the actions they need.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.engine.ConnectTarget

// 配置列表界面的操作入口；默认实现均为空，由子类覆盖。
open class ConfigListActions {
    open fun toggleSort() {}

    open fun openImport() {}

    open fun select(target: ConnectTarget, name: String) {}

    open fun testAll() {}

    open fun nodeMenu(id: String) {}

    open fun chainMenu(id: String) {}

    open fun serviceDetail(id: String) {}

    open fun testServices() {}

    open fun testMine() {}

    open fun toggleMine() {}

    open fun testSub(id: String) {}

    open fun subMenu(id: String) {}

    open fun toggleCollapsed(id: String) {}

    open fun toggleExpanded(id: String) {}

    open fun retrySub(id: String) {}

    open fun editSub(id: String) {}

    /**
     * The ChainsCardNewChain callable names this method by name and signature, so a rename must
     * update that callable too.
     */
    open fun newChain() {}
}
