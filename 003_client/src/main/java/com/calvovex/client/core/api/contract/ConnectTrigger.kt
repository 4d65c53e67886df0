/*
 * Records what started a connect attempt; values travel as their SerialName strings through
 * ConnectTriggerSerializer, with Unknown passed as its fallback.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@KeepGeneratedSerializer
@Serializable(with = ConnectTriggerSerializer::class)
enum class ConnectTrigger {
    @SerialName("user") User,
    /**
     * Multi-word triggers use snake_case on the wire, e.g. AutoReconnect is sent as
     * auto_reconnect.
     */
    @SerialName("auto_reconnect") AutoReconnect,
    @SerialName("always_on") AlwaysOn,
    @SerialName("config_update") ConfigUpdate,
    @SerialName("network_change") NetworkChange,
    @SerialName("check") Check,

    /** Fallback for triggers not listed here. */
    @SerialName("unknown") Unknown,
}
