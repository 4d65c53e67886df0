/*
 * Serializable set of optional millisecond timings, one per connection stage; any field missing
 * from the input decodes as null.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class Timings(
    val tcpConnectMs: Int? = null,
    val udpHandshakeMs: Int? = null,
    val tlsHandshakeMs: Int? = null,
    val authMs: Int? = null,
    val firstByteMs: Int? = null,
)
