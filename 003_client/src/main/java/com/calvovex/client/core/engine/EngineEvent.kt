/*
 * Defines a closed set of immutable engine outcome records, so a `when` over EngineEvent can be
 * exhaustive without an else branch.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.contract.AppliedVia

sealed interface EngineEvent {
    data class Failed(val target: ConnectTarget, val info: FailInfo) : EngineEvent
    /**
     * When no reason is passed, `reason` defaults to "user".
     */
    data class Disconnected(val target: ConnectTarget, val reason: String = "user") : EngineEvent
    data class Reconnected(val target: ConnectTarget, val reason: String) : EngineEvent
    data class TransportFallback(val from: Int, val to: Int) : EngineEvent
    /**
     * Both `tookMs` and `etag` are optional and are null when the producer leaves them out.
     */
    data class ProfileApplied(
        val version: Int,
        val via: AppliedVia,
        val change: String,
        val tookMs: Long? = null,
        val etag: String? = null,
    ) : EngineEvent

    /**
     * Carries only a version and change text, with no timing or `via` details.
     */
    data class ProfileUpdatePending(
        val version: Int,
        val change: String,
    ) : EngineEvent

    data class AttemptFinished(
        val record: AttemptRecord,
    ) : EngineEvent
}
