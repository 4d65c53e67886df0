package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.select.AppliedVia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class LiveConnectionEngine(
  private val scope: CoroutineScope,
  internal val api: ClientApi,
  internal val core: ConnectEngine,
) : ConnectionEngine {

  internal val _state = MutableStateFlow<EngineState>(EngineState.Idle)

  internal val _events = MutableSharedFlow<EngineEvent>()

  @Volatile private var session: Session? = null
  private val autoMutex = Mutex()
  @Volatile internal var lastReport: ConnectReport? = null

  internal val latest = mutableMapOf<String, ServiceProfile>()

  private class Session(
    val request: ConnectRequest,
    val lines: Lines?,
    val entryIpCount: Int,
  )

  internal class Lines(private val byId: Map<String, Int>, val numbers: List<Int>) {
    val count: Int get() = numbers.size
    fun index(transportId: String): Int? = byId[transportId]
  }

  // Records the profile and, when it supersedes the one used by the live connection,
  // applies it under the auto-reconnect lock.
  private fun applyProfile(profile: ServiceProfile, fetchedHere: Boolean) {
    val older = latest[profile.serviceId]
    // A profile fetched here is dropped only when the stored one is strictly newer, so a refetch
    // of the same version goes through. A profile from elsewhere must be strictly newer than the
    // stored one to go through.
    val stale = if (fetchedHere) older != null && older.supersedes(profile)
                else older != null && !profile.supersedes(older)
    if (stale) return
    // An equal-version refetch is remembered, but the map keeps the entry it already had.
    if (older == null || profile.supersedes(older)) latest[profile.serviceId] = profile
    remember(profile)

    val cur = _state.value as? EngineState.Connected ?: return
    if (cur.target != ConnectTarget.Service(profile.serviceId)) return
    val s = session
    // The live profile is taken from the session when it has one, otherwise from the version and
    // etag in the connected state.
    if (s?.request?.profile != null) {
      if (!profile.supersedes(s.request.profile)) return
    } else if (!profile.supersedes(cur.profileVersion, cur.profileEtag)) {
      return
    }
    val fromVer = s?.request?.profile?.version ?: cur.profileVersion
    // When only the etag changed, the earlier update notice is kept instead of being replaced.
    val sameVersion = fromVer == profile.version
    val cp = toCore(profile) ?: return
    val change = profile.lastChange ?: ""
    // In power-saving mode the profile is applied right away only in the foreground.
    val useNow = if (powerSaving()) inForeground() else true

    scope.launch {
      autoMutex.withLock {
        val current = session?.request?.profile
        // This check runs again under the lock because another apply may have finished since this
        // one was launched.
        if (current != null && !profile.supersedes(current)) return@withLock
        val t0 = Time.nowMs()
        var producedReport: ConnectReport? = null
        val via = runCatching {
          core.applyProfile(cp, profile.etag, useNow) { r -> producedReport = r }
        }.getOrNull()
        val took = Time.nowMs() - t0
        // If the connection ended while the core was applying, neither state nor session is
        // touched.
        val before = _state.value as? EngineState.Connected ?: return@withLock
        val existing = session ?: return@withLock
        val newRequest = existing.request.copy(profile = profile)
        val newLines = linesOf(profile)
        val newSession = Session(newRequest, newLines, profile.entries.sumOf { it.ipv4.size + it.ipv6.size })
        when (via) {
          AppliedVia.NO_RECONNECT, AppliedVia.AUTO_RECONNECT -> {
            session = newSession
            val connectedInfo = core.connected
            val after = if (connectedInfo != null) connectedState(newSession, connectedInfo, before.since, before) else before
            _state.value = after.copy(
              profileVersion = profile.version,
              profileEtag = profile.etag,
              update = if (sameVersion) before.update else UpdateNotice(change, profile.updatedAt, took),
              pendingUpdate = null,
            )
            val reconnected = via == AppliedVia.AUTO_RECONNECT
            if (reconnected) _events.tryEmit(EngineEvent.Reconnected(before.target, "profile_update"))
            if (reconnected) {
              producedReport?.let { rep ->
                _events.tryEmit(EngineEvent.AttemptFinished(
                  recordOf(rep, before.target, newSession.lines, existing.request.resolved?.hops ?: emptyList(), triggerOf(ConnectWhy.ProfileUpdate))
                ))
              }
            }
            _events.tryEmit(EngineEvent.ProfileApplied(profile.version,
              if (reconnected) com.calvovex.client.core.api.contract.AppliedVia.AutoReconnect
              else com.calvovex.client.core.api.contract.AppliedVia.NoReconnect,
              change, if (reconnected) took else null, profile.etag))
          }
          // Both outcomes leave the session and state as they were.
          AppliedVia.IDLE, AppliedVia.USER_TAP -> Unit
          // A null here means applyProfile threw. The session still takes the profile, so a later
          // connect uses it.
          null -> {
            session = newSession
            val why = if (useNow) PendingReason.ReconnectFailed else PendingReason.PowerSaving
            if (core.connected == null) {
              val rep = producedReport ?: lastReport
              if (rep != null) afterReconnect(newSession, before, rep, "profile_update", triggerOf(ConnectWhy.ProfileUpdate))
            } else {
              _state.value = before.copy(
                update = null,
                pendingUpdate = PendingUpdate(change, profile.updatedAt, profile.oldValidUntil, why)
              )
              _events.tryEmit(EngineEvent.ProfileUpdatePending(profile.version, change))
            }
          }
        }
      }
    }
  }

  private companion object {
    val ProfileJson = Json { ignoreUnknownKeys = true }
  }
}
