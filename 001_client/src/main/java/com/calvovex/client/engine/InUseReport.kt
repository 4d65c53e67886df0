/*
 * Serializable report of address, port and transport; entry_id may be absent, defaulting to null.
 */
package com.calvovex.client.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InUseReport(
    @SerialName("entry_id")     val entryId: String? = null,
    val address: String,
    val port: Int,
    @SerialName("transport_id") val transportId: String,
)
