/*
 * Holds a status report deserialized with kotlinx.serialization, mapping snake_case keys to
 * properties; any field except state may be absent and then takes its default.
 */
package com.calvovex.client.desktop.helper

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StatusResult(
    val state: String,
    @SerialName("run_id") val runId: String? = null,
    val pid: Int? = null,
    @SerialName("owner_uid") val ownerUid: Int? = null,
    @SerialName("uptime_ms") val uptimeMs: Long = 0,
    val restarts: Int = 0,
    @SerialName("last_exit") val lastExit: ExitInfo? = null,
    @SerialName("last_error") val lastError: String? = null,
    @SerialName("system_proxy")
    val systemProxy: ProxyStatus = ProxyStatus(),
    @SerialName("log_seq") val logSeq: Long = 0,
) {
    /**
     * True only for "running" or "restarting"; "idle", "failed" and any other string give false.
     */
    val active: Boolean
        get() = state == STATE_RUNNING || state == STATE_RESTARTING

    /**
     * The state values that the code compares against.
     */
    companion object {
        const val STATE_IDLE = "idle"
        const val STATE_RUNNING = "running"
        const val STATE_RESTARTING = "restarting"
        const val STATE_FAILED = "failed"
    }
}
