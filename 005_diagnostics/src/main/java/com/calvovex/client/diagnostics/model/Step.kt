/*
 * Lists diagnostic steps that serialize by their snake_case SerialName values, so renaming a
 * constant leaves encoded data unchanged.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Step {
    @SerialName("service_status") ServiceStatus,
    @SerialName("select_entry") SelectEntry,
    @SerialName("handshake") Handshake,
    @SerialName("verify_exit") VerifyExit,
}
