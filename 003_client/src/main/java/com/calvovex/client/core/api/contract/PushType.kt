/*
 * Kinds of push message, each bound to a serial name; decoding falls back to Unknown through
 * PushTypeSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available so PushTypeSerializer can wrap it.
 */
@KeepGeneratedSerializer
@Serializable(with = PushTypeSerializer::class)
enum class PushType {
    @SerialName("config_changed") ConfigChanged,
    @SerialName("ticket_replied") TicketReplied,
    @SerialName("service_notice") ServiceNotice,
    @SerialName("session_revoked") SessionRevoked,
    @SerialName("unknown") Unknown,
}
