/*
 * Serializable model holding two integer counts, one for transports and one for entries.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppConnectionInfo(
    val transportCount: Int,
    val entryCount: Int,
)
