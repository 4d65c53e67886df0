/*
 * Defines login result states with wire names set by @SerialName, while @KeepGeneratedSerializer
 * keeps generatedSerializer() available for LoginStatusSerializer to wrap.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@KeepGeneratedSerializer
@Serializable(with = LoginStatusSerializer::class)
enum class LoginStatus {
    @SerialName("ok") Ok,
    @SerialName("two_factor_required") TwoFactorRequired,
    /**
     * Unknown is the entry LoginStatusSerializer passes as its fallback.
     */
    @SerialName("unknown") Unknown,
}
