/*
 * Closed set of config page dialogs, each carrying only the id of the node, chain or subscription
 * it acts on.
 */
package com.calvovex.client.feature.config.ui

sealed interface ConfigDialog {
    data class RenameNode(val nodeId: String) : ConfigDialog
    data class RenameChain(val chainId: String) : ConfigDialog
    data class DeleteNode(val nodeId: String) : ConfigDialog
    data class DeleteChain(val chainId: String) : ConfigDialog
    data class DeleteSub(val subId: String) : ConfigDialog
}
