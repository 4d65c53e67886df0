/*
 * Models engine states as a sealed interface, so a when expression over a state can be exhaustive
 * without an else branch. Connecting and Failed carry a target with its step list, while Connected
 * carries the session details.
 */
package com.calvovex.client.core.engine

// Connection engine states: Idle, Connecting, Connected, Failed.
sealed interface EngineState {

    data object Idle : EngineState

    data class Connecting(
        val target: ConnectTarget,
        val steps: List<Step>,
        // index of the step in progress
        val current: Int,
    ) : EngineState

    /**
     * Only target, since, entry, exitIp, exitVerified and latencyMs must be given; the rest
     * default to null, empty, false or Smart routing.
     */
    data class Connected(
        val target: ConnectTarget,
        val since: Long,
        val entry: String,
        val transport: Int? = null,
        val protocol: String? = null,
        val exitIp: String,
        val exitVerified: Boolean,
        val exitLocation: String? = null,
        val exitNotChecked: Boolean = false,
        val latencyMs: Int,
        val hopLatencies: List<Int> = emptyList(),
        val profileVersion: Int? = null,
        val profileEtag: String? = null,
        val routing: RoutingMode = RoutingMode.Smart,
        val routingNote: RoutingNote? = null,
        val update: UpdateNotice? = null,
        val pending: PendingUpdate? = null,
    ) : EngineState

    data class Failed(
        val target: ConnectTarget,
        val steps: List<Step>,
        val failedStep: Int,
        val info: FailInfo,
        val at: Long,
    ) : EngineState
}
