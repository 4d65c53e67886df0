/*
 * Records one connection attempt as a serializable value: the target address, port and transport,
 * its network and IP family, the result, and optional failure phase, timing and error details.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Decoding needs address, port, transportId, network and result; any other missing property takes
 * its default, so ipFamily becomes Ipv4 and the rest become null.
 */
@Serializable
data class Attempt(
    val entryId: String? = null,
    val address: String,
    val port: Int,
    val transportId: String,
    val kind: String? = null,
    @Serializable(TransportNetworkSerializer::class)
    val network: TransportNetwork,
    @Serializable(IpFamilySerializer::class)
    val ipFamily: IpFamily = IpFamily.Ipv4,
    @Serializable(AttemptResultSerializer::class)
    val result: AttemptResult,
    @Serializable(PhaseSerializer::class)
    val failedPhase: Phase? = null,
    val ms: Int? = null,
    val timings: AttemptTimings? = null,
    @Serializable(ConnectErrorCodeSerializer::class)
    val errorCode: ConnectErrorCode? = null,
    val coreError: CoreError? = null,
)
