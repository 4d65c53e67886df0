package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Push delivery provider, serialized through [PushProviderSerializer] with
 * [Unknown] as the fallback value.
 */
@KeepGeneratedSerializer
@Serializable(with = PushProviderSerializer::class)
enum class PushProvider {
    /**
     * Encoded values come from these SerialName strings, so constants can be renamed but changing
     * a string alters the encoded form.
     */
    @SerialName("fcm") Fcm,
    @SerialName("apns") Apns,
    @SerialName("apns_sandbox") ApnsSandbox,
    @SerialName("wns") Wns,
    @SerialName("unknown") Unknown,
}
