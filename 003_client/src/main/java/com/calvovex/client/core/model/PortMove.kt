/*
 * Serializable record of a port change: integer fromPort and toPort, plus a required oldUntil
 * string.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PortMove(val fromPort: Int, val toPort: Int, val oldUntil: String)
