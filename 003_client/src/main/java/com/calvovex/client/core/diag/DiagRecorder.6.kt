package com.calvovex.client.core.diag

import android.content.Context
import com.calvovex.client.core.engine.AttemptRecord
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.model.ConnectAttemptRecord
import com.calvovex.client.diagnostics.model.CoreError
import com.calvovex.client.diagnostics.model.ExitCheck
import com.calvovex.client.diagnostics.model.RecentConnect
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import com.calvovex.client.diagnostics.util.Ids
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class DiagRecorder(
    private val ctx: Context,
    private val store: AccountStore,
    private val services: ServicesRepository,
    private val collectors: Collectors,
) {
    // Most recent attempt per service id, together with the ProfileRefs built for it.
    private val lastAttempt = mutableMapOf<String, Pair<AttemptRecord, ProfileRefs>>()
    /**
     * Holds the id of the latest failed record and stays null until one is seen.
     */
    private val _lastFailureId = MutableStateFlow<String?>(null)

    /** Records one finished connection attempt. */
    suspend fun onAttempt(record: AttemptRecord) {
        val target = record.target as? ConnectTarget.Service ?: return
        // A service id that is not numeric drops the whole attempt. Nothing is recorded or
        // enqueued for it.
        val serviceIdNum = target.serviceId.toLongOrNull() ?: return
        val profile = services.cachedProfile(target.serviceId)
        val refs = ProfileRefs(profile)
        // This map is updated before the account check, so it tracks attempts even when nobody is
        // signed in. Non-numeric service ids never reach it.
        lastAttempt[target.serviceId] = record to refs

        // Without an account the attempt is neither enqueued nor added to recent connects, and the
        // last failure id stays as it was.
        val acct = store.account.value ?: return
        val id = Ids.uuid()

        // Device details are collected on the IO dispatcher with the currently stored language.
        val device = withContext(Dispatchers.IO) { collectors.device(ctx, LanguageStore(ctx).current()) }
        val net = network(profile)
        val failedStep = record.failedStep?.let { EngineMap.step(it) }
        // The duration is clamped at zero when the finish time precedes the start. The error text
        // is sanitized first and then cut to 1000 characters.
        val out = ConnectAttemptRecord(
            id = id,
            occurredAt = Time.iso(record.finishedAt),
            serviceId = serviceIdNum,
            serviceVersion = record.configVersion,
            trigger = record.trigger,
            result = if (record.connected) "connected" else "failed",
            inUse = record.inUse?.let { EngineMap.inUse(it, refs) },
            steps = EngineMap.steps(record) { LogSanitizer.clean(it, refs.allowed) },
            attempts = record.probes.map { EngineMap.attempt(it, refs) },
            exitCheck = record.expectedExit?.let { exp ->
                // The match flag stays null when the actual exit is unknown.
                ExitCheck(listOf(exp), record.actualExit, record.actualExit?.let { it == exp })
            },
            failedStep = failedStep,
            failedPhase = EngineMap.phase(record.failedPhase),
            errorCode = record.errorCode,
            error = record.errorText?.let { CoreError(null, LogSanitizer.clean(it, refs.allowed).take(1000)) },
            durationMs = (record.finishedAt - record.startedAt).coerceAtLeast(0L),
            retriesBeforeSuccess = EngineMap.retries(record),
            network = net,
            device = device,
        )
        enqueue(acct, out)
        if (record.connected) {
            // A connect that succeeded after some of its probes failed still counts as the last failure.
            if (record.probes.any { it.result != "ok" }) _lastFailureId.value = out.id
        } else {
            _lastFailureId.value = out.id
        }
        // Add this attempt to the service's recent connects.
        val summary = RecentConnect(
            occurredAt = out.occurredAt,
            connected = record.connected,
            failedStep = failedStep,
            errorCode = record.errorCode,
            serviceVersion = record.configVersion,
            transport = record.inUse?.address,
            transportId = out.inUse?.transportId,
        )
        appendRecent(target.serviceId, summary)
    }
}
