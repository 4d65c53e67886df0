/*
 * Optional per-phase timings for one attempt; every field defaults to null, so a field missing
 * from the JSON decodes as null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class AttemptTimings(
    val tcpConnectMs: Int? = null,
    val udpHandshakeMs: Int? = null,
    val tlsHandshakeMs: Int? = null,
    val authMs: Int? = null,
    val firstByteMs: Int? = null,
)
