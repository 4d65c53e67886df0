/*
 * Serializable address, port and transportId record; entryId is optional and defaults to null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class InUse(
    val entryId: String? = null,
    val address: String,
    val port: Int,
    val transportId: String,
)
