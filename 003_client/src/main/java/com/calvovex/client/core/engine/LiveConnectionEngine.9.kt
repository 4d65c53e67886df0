package com.calvovex.client.core.engine

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

@StabilityInferred(parameters = 0)
class LiveConnectionEngine(
    appContext: Context,
    baseUrl: String,
    private val scope: CoroutineScope,
) : ConnectionEngine {

    private val api = ClientApi(baseUrl)
    private val core = ConnectEngine(
        context = appContext,
        device = DeviceInfo(appContext),
        log = AppLog(appContext),
    )

    private val _state = MutableStateFlow<EngineState>(EngineState.Disconnected)
    /**
     * With 64 extra slots and DROP_OLDEST, tryEmit never suspends or fails. A slow collector loses
     * the oldest events instead.
     */
    private val _events = MutableSharedFlow<EngineEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,
        val entryIpCount: Int,
    )

    @Volatile private var session: Session? = null
    private val autoMutex = Mutex()
    @Volatile private var lastReport: ConnectReport? = null

    internal class Lines(private val byId: Map<String, Int>, val numbers: List<Int>) {
        val count: Int get() = numbers.size
        fun index(transportId: String): Int? = byId[transportId]
    }

    override fun applyPendingUpdate() {
        val st = _state.value as? EngineState.Connected ?: return
        val pending = st.pending ?: return
        if (pending.applying) return
        // Mark the update as applying before launching, so a second tap returns at the check above
        // instead of starting another apply.
        _state.value = st.copy(pending = pending.copy(applying = true))
        scope.launch {
            // Holding autoMutex keeps this apply from running alongside other work that takes the
            // same lock.
            autoMutex.withLock {
                val t0 = Time.nowMs()
                // Filled by the apply callback with the report of the reconnect attempt.
                var report: ConnectReport? = null
                // An exception from the apply is treated like an apply that returned no result.
                val via = runCatching { core.applyPending { report = it } }.getOrNull()
                val took = Time.nowMs() - t0
                // State is read again after the apply. If it is no longer Connected, nothing is
                // published.
                val cur = _state.value as? EngineState.Connected ?: return@launch
                val s = session ?: return@launch
                val info = core.connected
                if (via != null && info != null) {
                    val version = cur.profileVersion
                    // Keeps the version already shown when the connection reports none. The event
                    // below sends 0 if both are missing.
                    val resolvedVersion = info.configVersion ?: version
                    _state.value = connectedState(s, info, cur.since, cur).copy(
                        updateNotice = UpdateNotice(
                            change = pending.change,
                            itHappened = pending.changedAt,
                            applyMs = took,
                            wasWorking = true,
                        ),
                    )
                    _events.tryEmit(EngineEvent.Reconnected(cur.target, "profile_update"))
                    report?.let { r ->
                        _events.tryEmit(
                            EngineEvent.AttemptFinished(
                                recordOf(r, cur.target, s.lines, s.request.resolved?.hops ?: emptyList(), triggerOf(ConnectWhy.PendingTap)),
                            ),
                        )
                    }
                    _events.tryEmit(
                        EngineEvent.ProfileApplied(
                            resolvedVersion ?: 0,
                            com.calvovex.client.core.api.contract.AppliedVia.UserTap,
                            pending.change,
                            took,
                        ),
                    )
                } else if (info != null) {
                    // Apply gave no result but the connection is still up: clear the applying flag.
                    _state.value = cur.copy(pending = pending.copy(applying = false))
                } else {
                    // No live connection after the apply: hand off to the reconnect handling.
                    val r = report ?: lastReport ?: return@launch
                    afterReconnect(s, cur, r, "profile_update", triggerOf(ConnectWhy.PendingTap))
                }
            }
        }
    }

    override fun dismissUpdateNotice() {
        val st = _state.value as? EngineState.Connected ?: return
        _state.value = st.copy(updateNotice = null)
    }

    private companion object {
        /**
         * Unknown keys are skipped on decode, and null properties are not written on encode.
         */
        val ProfileJson = Json { ignoreUnknownKeys = true; explicitNulls = false }
    }
}
