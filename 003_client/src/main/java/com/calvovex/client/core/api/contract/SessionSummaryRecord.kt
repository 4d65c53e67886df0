/*
 * Carries one session's telemetry summary as a serializable TelemetryRecord, pairing session
 * timing, traffic totals and per-entry statistics with the device and network snapshots the record
 * contract requires.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "session_summary" name tags this record when serialized polymorphically; properties with
 * defaults may be absent on decode, but disconnects and entryStats must be present even if empty.
 */
@Serializable
@SerialName("session_summary")
public data class SessionSummaryRecord(
    override val id: String,
    public val sessionId: String,
    override val serviceId: Long,
    override val configVersion: Int? = null,
    public val startedAt: String,
    public val endedAt: String? = null,
    public val final: Boolean,
    public val durationSec: Int,
    public val bytesUp: Long,
    public val bytesDown: Long,
    public val inUse: InUse? = null,
    public val switchCount: Int? = null,
    public val disconnects: List<Disconnect>,
    public val entryStats: List<EntryStat>,
    public val networkChanges: Int? = null,
    override val viaRelay: Boolean,
    override val device: DeviceSnapshot,
    override val network: NetworkSnapshot,
) : TelemetryRecord
