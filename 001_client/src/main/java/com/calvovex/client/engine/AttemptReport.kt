/*
 * Records one attempt against an address and port as a serializable report, renaming several
 * fields to snake_case on the wire and deriving status flags from the raw result string.
 */
package com.calvovex.client.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AttemptReport(
    @SerialName("entry_id") val entryId: String? = null,
    val address: String,
    val port: Int,
    @SerialName("transport_id") val transportId: String,
    val kind: String? = null,
    val network: String,
    @SerialName("ip_family") val ipFamily: String = "ipv4",
    val result: String,
    @SerialName("failed_phase") val failedPhase: String? = null,
    val ms: Long? = null,
    val timings: AttemptTimings = AttemptTimings(),
    @SerialName("error_code") val errorCode: String? = null,
    @SerialName("core_error") val coreError: CoreErrorReport? = null,
) {
    /**
     * These getters have no backing field, so kotlinx.serialization leaves them out of the encoded
     * form; a result matching neither wire value makes both false.
     */
    val ok: Boolean get() = result == AttemptResult.OK.wire
    val skipped: Boolean get() = result == AttemptResult.SKIPPED.wire
}
