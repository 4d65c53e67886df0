/*
 * Serializable reference to a service by id and name, with an optional exit IP.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketServiceRef(
    val id: Long,
    val name: String,
    val exitIp: String? = null,
)
