/*
 * Holds the demo scenario as an observable state backed by a key-value store, next to a separate
 * stream of one-off demo triggers. The scenario is read from prefs once, when the store is built;
 * after that each update replaces it in memory and writes it back, and readers can collect state
 * or read current. Triggers are never saved and reach only collectors that are already subscribed
 * when fired.
 */
package com.calvovex.client.core.demo

import com.calvovex.client.platform.KeyValueStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class DemoScenarioStore(private val prefs: KeyValueStore) {
    /**
     * load() runs during construction, so the first value already reflects whatever prefs held.
     */
    private val _state = MutableStateFlow(load())
    val state: StateFlow<DemoScenario> = _state.asStateFlow()
    /**
     * With no replay, a trigger fired while nobody collects is dropped; the extra buffer of 8 only
     * keeps tryEmit from failing while subscribers are slow.
     */
    private val _triggers = MutableSharedFlow<DemoTrigger>(extraBufferCapacity = 8)
    val triggers: SharedFlow<DemoTrigger> = _triggers.asSharedFlow()

    val current: DemoScenario get() = _state.value

    /**
     * Every stored field is written on each update, not only the changed ones; [DemoScenario.notice]
     * is not stored. The new state is set before prefs are written.
     */
    fun update(transform: (DemoScenario) -> DemoScenario) {
        val next = transform(_state.value)
        _state.value = next
        prefs.edit {
            putString("account", next.account.name)
            putBoolean("two_factor", next.twoFactor)
            putString("connect", next.connect.name)
            putString("remote_change", next.remoteChange.name)
            putString("tickets", next.tickets.name)
            putBoolean("slow", next.slowNetwork)
            putBoolean("uploads_fail", next.uploadsFail)
            putBoolean("update", next.update)
        }
    }

    /**
     * tryEmit does not suspend; if the buffer of 8 is full, the Boolean it returns is ignored and
     * the trigger is lost.
     */
    fun fire(trigger: DemoTrigger) { _triggers.tryEmit(trigger) }

    /**
     * Goes through update, so the defaults are also written to prefs rather than the keys being
     * removed.
     */
    fun reset() = update { DemoScenario() }

    private fun load(): DemoScenario {
        val d = DemoScenario()
        return DemoScenario(
            account = enumOr(prefs.getString("account", null), d.account),
            twoFactor = prefs.getBoolean("two_factor", d.twoFactor),
            connect = enumOr(prefs.getString("connect", null), d.connect),
            remoteChange = enumOr(prefs.getString("remote_change", null), d.remoteChange),
            tickets = enumOr(prefs.getString("tickets", null), d.tickets),
            slowNetwork = prefs.getBoolean("slow", d.slowNetwork),
            uploadsFail = prefs.getBoolean("uploads_fail", d.uploadsFail),
            update = prefs.getBoolean("update", d.update),
        )
    }

    /**
     * Matches the exact constant name, so a null or unknown string falls back to the default; for
     * example, stored "Empty" gives DemoTickets.Empty, while "empty" gives the default.
     */
    private inline fun <reified E : Enum<E>> enumOr(name: String?, e: E): E =
        enumValues<E>().firstOrNull { it.name == name } ?: e
}
