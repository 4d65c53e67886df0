/*
 * Identifies the steps a StepResult reports, each bound to its wire string by @SerialName and
 * serialized through StepSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Step identifiers, forward-compatible. */
@KeepGeneratedSerializer
@Serializable(with = StepSerializer::class)
enum class Step {
    @SerialName("service_status") ServiceStatus,
    @SerialName("select_entry") SelectEntry,
    @SerialName("handshake") Handshake,
    @SerialName("verify_exit") VerifyExit,
    /**
     * Unknown has its own wire string, so it also encodes as "unknown".
     */
    @SerialName("unknown") Unknown;
}
