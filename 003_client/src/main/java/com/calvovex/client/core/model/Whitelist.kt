/*
 * Serializable whitelist state; fields missing from decoded input take defaults of zero, empty
 * list, null.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Whitelist(
    val enabled: Boolean,
    val ipCount: Int = 0,
    val ips: List<String> = emptyList(),
    val manageUrl: String? = null,
)
