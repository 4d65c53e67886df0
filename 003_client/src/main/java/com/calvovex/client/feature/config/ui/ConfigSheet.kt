/*
 * Lists every sheet the configuration screen can open. Every sheet except Import carries the id of
 * the item it acts on.
 */
package com.calvovex.client.feature.config.ui

sealed interface ConfigSheet {
    data object Import : ConfigSheet

    data class NodeMenu(val nodeId: String) : ConfigSheet

    data class ChainMenu(val chainId: String) : ConfigSheet

    data class SubMenu(val subId: String) : ConfigSheet

    data class Share(val nodeId: String) : ConfigSheet
}
