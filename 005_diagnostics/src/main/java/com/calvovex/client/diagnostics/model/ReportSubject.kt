/*
 * Serializable report subject whose type defaults to "service"; relayHops stays null unless set.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportSubject(
    val type: String = "service",
    val relayHops: Int? = null,
)
