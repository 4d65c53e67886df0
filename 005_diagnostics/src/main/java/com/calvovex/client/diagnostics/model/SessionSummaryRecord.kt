package com.calvovex.client.diagnostics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `session_summary` record: one aggregated record per session.
 */
@Serializable
@SerialName("session_summary")
data class SessionSummaryRecord(
    override val id: String,
    /** Per-session correlation id. */
    val sessionId: String,
    override val serviceId: Long,
    val configVersion: Int? = null,
    val startedAt: String,
    val endedAt: String? = null,
    /**
     * Whether this is the closing summary of the session. It has no default,
     * so it is always written and required when read.
     */
    val final: Boolean,

    val durationSec: Long,
    val bytesUp: Long,
    val bytesDown: Long,
    val inUse: InUse? = null,
    /** Number of switches during the session. */
    val switchCount: Int = 0,

    /** Disconnect events during the session. */
    val disconnects: List<Disconnect>,
    /** Stats grouped per entry. */
    val entryStats: List<EntryStat>,
    /** Network changes observed during the session. */
    val networkChanges: Int = 0,
    /** Session ran partly or fully over the relay. */
    val viaRelay: Boolean = false,

    val device: DeviceSnapshot,
    val network: NetworkSnapshot
) : TelemetryRecord
