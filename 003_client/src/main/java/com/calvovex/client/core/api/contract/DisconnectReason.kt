/*
 * Enumerates disconnect causes, each written on the wire by its snake_case SerialName rather than
 * its Kotlin constant name.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps the plugin-generated serializer reachable as
 * generatedSerializer(), which the custom serializer wraps; without it that call would not exist.
 */
@KeepGeneratedSerializer
@Serializable(with = DisconnectReasonSerializer::class)
/** Reason carried by [Disconnect.reason]. */
enum class DisconnectReason {
    @SerialName("network_change") NetworkChange,

    @SerialName("system_killed") SystemKilled,

    @SerialName("server_closed") ServerClosed,

    @SerialName("user") User,

    @SerialName("config_update") ConfigUpdate,

    @SerialName("error") Error,

    /** Fallback used by [DisconnectReasonSerializer] for unrecognized values. */
    @SerialName("unknown") Unknown,
}
