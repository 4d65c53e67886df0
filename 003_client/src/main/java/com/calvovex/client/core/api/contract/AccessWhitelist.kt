/*
 * Holds an on/off flag with a list of allowed strings, serialized as-is without validation.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class AccessWhitelist(
    val enabled: Boolean,
    val allowed: List<String>,
)
