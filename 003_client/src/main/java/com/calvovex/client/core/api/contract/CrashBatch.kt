/*
 * Serializable wrapper that carries a list of CrashReport entries under crashes.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class CrashBatch(
    val crashes: List<CrashReport>,
)
