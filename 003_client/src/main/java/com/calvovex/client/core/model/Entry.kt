/*
 * Holds one serializable host record with optional address lists, and derives a display label from
 * it.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Entry(
    val host: String,
    val id: String = "",
    val ipv4: List<String> = emptyList(),
    val ipv6: List<String> = emptyList(),
    val name: String = "",
    val public: Boolean = false,
) {
    /**
     * A public entry whose host passes isDomain shows the host. Otherwise the name is used, then
     * the host if it passes isDomain, else an empty string.
     */
    val label: String
        get() = if (public && isDomain(host)) host else name.ifEmpty { if (isDomain(host)) host else "" }
}
