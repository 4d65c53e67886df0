package com.calvovex.client.desktop

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.feature.services.heroTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Действия трея: Connect/Disconnect. Без AWT/SwingUtilities.
 */
class TrayActions(
    private val graph: AppGraph,
    private val debug: DebugConnect?,
    private val scope: CoroutineScope,
) {
    /** Подключается к цели из heroTarget, либо показывает окно, если нет аккаунта или
     *  цели. При заданном [debug] подключение идёт через него.
     */
    fun connect(openWindow: () -> Unit) {
        if (debug != null) {
            // The debug path skips the account and target checks and never opens the window.
            scope.launch { debug.connect() }
            return
        }
        val c = graph.connection
        // The target is computed for the Idle state, whatever the current engine state is.
        val target = heroTarget(EngineState.Idle, c.selected.value, c.resolved.value, graph.services.services.value)
        if (graph.accountStore.account.value == null || target == null) {
            openWindow() // нет аккаунта или цели: показываем окно
        } else {
            c.connect(target)
        }
    }

    fun disconnect() {
        // This routes the same way as connect: through debug when it is set, otherwise through the
        // shared connection.
        if (debug != null) scope.launch { debug.disconnect() } else graph.connection.disconnect()
    }
}
