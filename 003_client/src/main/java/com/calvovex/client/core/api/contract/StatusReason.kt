/*
 * Lists the machine-readable reasons a service status can carry, each bound to its lowercase wire
 * string by @SerialName. Encoding and decoding go through StatusReasonSerializer, which maps any
 * unrecognised string to Unknown.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Machine-readable status reason. Forward-compatible. */
@KeepGeneratedSerializer
@Serializable(with = StatusReasonSerializer::class)
enum class StatusReason {
    @SerialName("provisioning")      Provisioning,
    @SerialName("picking_ip")        PickingIp,
    @SerialName("daily_quota")       DailyQuota,
    @SerialName("traffic_exhausted") TrafficExhausted,
    @SerialName("connection_off")    ConnectionOff,
    @SerialName("admin_paused")      AdminPaused,
    @SerialName("expired")           Expired,
    @SerialName("review")            Review,
    @SerialName("violation")         Violation,
    @SerialName("dispute")           Dispute,
    @SerialName("banned")            Banned,
    /**
     * Unknown is the fallback that StatusReasonSerializer is built with, so renaming or removing
     * it breaks that serializer.
     */
    @SerialName("unknown")           Unknown;
}
