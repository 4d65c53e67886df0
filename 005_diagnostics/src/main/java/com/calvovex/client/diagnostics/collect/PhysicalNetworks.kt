package com.calvovex.client.diagnostics.collect

import kotlin.time.Clock
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hub of physical-network change: turns the decisions of the injected [PhysicalNetworkTracker] into
 * an online signal ([online]), a validation-aware usable signal ([usable]) and change epochs
 * ([switches], [changes]). [now] and [later] are injected so a virtual clock can be used.
 *
 * - [online]: the tracker's current online decision.
 * - [usable]: [online] and either validated or unvalidated for at least the validation grace
 *   ([VALIDATION_GRACE_MS]).
 * - [switches]: epochs at which the tracker reported a switch
 *   ([PhysicalNetworkTracker.Decision.switched]).
 * - [changes]: [switches] plus "came back online" transitions.
 */
internal class PhysicalNetworks(
    private val tracker: PhysicalNetworkTracker,
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    /** Schedules [block] to run after [delayMs]. */
    private val later: (delayMs: Long, block: () -> Unit) -> Unit,
) {
    private val _online = MutableStateFlow(tracker.online)
    val online: StateFlow<Boolean> = _online.asStateFlow()

    private val _usable = MutableStateFlow(tracker.online && tracker.validated)
    val usable: StateFlow<Boolean> = _usable.asStateFlow()

    /** Attribution and start of the current validation grace window. */
    private var waitingNet: String? = null
    private var waitingSince: Long? = null

    init {
        if (tracker.online && !tracker.validated) {
            waitingNet = tracker.currentId
            waitingSince = now()
            later(VALIDATION_GRACE_MS) { refreshUsable() }
        }
    }

    private val _switches = MutableSharedFlow<Long>(extraBufferCapacity = 8)

    /** See class docs. Emitted with tryEmit (never suspends): events may drop under flood. */
    val switches: SharedFlow<Long> = _switches.asSharedFlow()

    private val _changes = MutableSharedFlow<Long>(extraBufferCapacity = 8)
    val changes: SharedFlow<Long> = _changes.asSharedFlow()

    /** Current physical-network identity. */
    val networkId: String get() = tracker.networkId

    fun seen(id: String, net: PhysicalNetworkTracker.Net) = publish(tracker.seen(id, net))
    fun lost(id: String, othersOnline: Boolean) = publish(tracker.lost(id, othersOnline))
    fun linkChanged(id: String, addresses: Set<String>) =
        publish(tracker.linkChanged(id, addresses))

    private fun publish(d: PhysicalNetworkTracker.Decision) {
        // Read before _online is overwritten; computed afterwards it would always be false, and
        // comebacks would never reach changes.
        val cameBack = d.online && !_online.value
        _online.value = d.online
        // One timestamp feeds both flows, so a switch carries the same epoch in switches and
        // changes.
        val t = now()
        if (d.online && !tracker.validated) {
            // Online but not validated: start the grace clock, restarting it when the attribution
            // changes.
            if (waitingSince == null || waitingNet != tracker.currentId) {
                waitingNet = tracker.currentId
                waitingSince = t
                // A timer is scheduled only when a window starts or restarts. The callback
                // recomputes from the current state, so a timer from an earlier window cannot make
                // usable true early. For example, a window starting at 1000 turns usable true at
                // 11000 if the network is still online and unvalidated.
                later(VALIDATION_GRACE_MS) { refreshUsable() } // re-check once the grace has elapsed
            }
        } else {
            // Going offline or becoming validated ends the window, so the next unvalidated spell
            // waits the full grace again.
            waitingSince = null
        }
        refreshUsable()
        if (d.switched) _switches.tryEmit(t)
        // A switch that also comes back online emits only one changes epoch.
        if (d.switched || cameBack) _changes.tryEmit(t)
    }

    private fun refreshUsable() {
        val since = waitingSince
        // Usable when online and either validated or unvalidated for at least the grace period.
        _usable.value = tracker.online &&
            (tracker.validated || (since != null && now() - since >= VALIDATION_GRACE_MS))
    }
}
