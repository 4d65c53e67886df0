/*
 * Serializable record of address, port and transportId; entryId may be absent when decoding and
 * defaults to null.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class InUse(
    val entryId: String? = null,
    val address: String,
    val port: Int,
    val transportId: String,
)
