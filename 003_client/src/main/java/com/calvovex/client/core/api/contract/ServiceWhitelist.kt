/*
 * Serializable whitelist settings: an enabled flag, IP strings, a label and an optional manageUrl
 * that defaults to null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ServiceWhitelist(
    val enabled: Boolean,
    val ips: List<String>,
    val label: String,
    val manageUrl: String? = null
)
