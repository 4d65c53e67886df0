/*
 * Serializable holder for one required ticket id; it has no default, so every instance needs one.
 */
package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class TicketRoute(val ticketId: String)
