package com.calvovex.client.core.api.contract

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Always-on VPN mode.
 *
 * Decoded through [AlwaysOnVpnSerializer], which falls back to [Unknown]
 * for values it does not recognize.
 */
@OptIn(ExperimentalSerializationApi::class)
@KeepGeneratedSerializer
@Serializable(with = AlwaysOnVpnSerializer::class)
enum class AlwaysOnVpn {
    /**
     * Decoding matches these SerialName strings, not the constant names.
     */
    @SerialName("off") Off,
    @SerialName("this_app") ThisApp,
    @SerialName("other_app") OtherApp,
    /**
     * AlwaysOnVpnSerializer uses this as its fallback, so it must stay in the enum.
     */
    @SerialName("unknown") Unknown,
}
