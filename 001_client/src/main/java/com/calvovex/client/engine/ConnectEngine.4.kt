package com.calvovex.client.engine

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows part 4 of 10 of the class ConnectEngine. This part holds the entry point
// that runs a connect request while holding the engine's lock, and handles the reconnect event.
// Members used here, declared in other parts:
//   private suspend fun cancellable(cancelled: () -> ConnectReport, block: suspend () -> ConnectReport): ConnectReport
//   private suspend fun connectHopsLocked(req: HopsRequest, rec: Recorder): ConnectReport
//   private fun emit(e: CoreEvent)
class ConnectEngine {

    /**
     * Serializes connects, so a second call waits until the first returns.
     */
    private val mutex = Mutex()
    /** Clock (ms) used to time connect reports. */
    internal val clock: () -> Long = { System.currentTimeMillis() }
    @Volatile private var session: Session? = null

    /**
     * Runs the whole connect inside `mutex.withLock`. If the connect is cancelled, the recorder's
     * "cancelled" report is returned instead. When a connect that was not started by the user
     * succeeds while a session already existed, a [CoreEvent.Reconnected] event is emitted.
     */
    suspend fun connectHops(req: HopsRequest): ConnectReport = mutex.withLock {
        // Taken before the connect runs, so it reflects the session that existed before this
        // request.
        val wasConnected = session != null
        val rec = Recorder(clock())
        val report = cancellable({ rec.report(req.subject, req.trigger, "cancelled") }) {
            connectHopsLocked(req, rec)
        }
        // User-started connects never emit Reconnected.
        if (report.connected && wasConnected && req.trigger != "user") {
            // Uses the session as it is after the connect; if it is null by then, no event is
            // emitted.
            session?.let { emit(CoreEvent.Reconnected(req.trigger, it.info)) }
        }
        report
    }

}
