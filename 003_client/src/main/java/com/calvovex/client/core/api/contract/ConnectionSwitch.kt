/*
 * Neither field has a default, so decoding fails if either is missing.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionSwitch(
    val enabled: Boolean,
    val label: String,
)
