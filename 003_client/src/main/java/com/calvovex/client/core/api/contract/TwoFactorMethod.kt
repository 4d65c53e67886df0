/*
 * Lists the two-factor methods a contract value can name, serialized by TwoFactorMethodSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@KeepGeneratedSerializer
@Serializable(with = TwoFactorMethodSerializer::class)
enum class TwoFactorMethod {
    @SerialName("totp") Totp,
    /**
     * Appears on the wire as recovery_code, not the Kotlin name.
     */
    @SerialName("recovery_code") RecoveryCode,
    @SerialName("unknown") Unknown,
}
