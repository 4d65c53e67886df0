/*
 * Serializable proxy state; host and port stay null unless supplied.
 */
package com.calvovex.client.desktop.helper

import kotlinx.serialization.Serializable

@Serializable
data class ProxyStatus(
    val active: Boolean = false,
    val host: String? = null,
    val port: Int? = null,
)
