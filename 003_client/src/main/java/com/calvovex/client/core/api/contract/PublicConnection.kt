/*
 * Serializable connection endpoint with protocol, host, port and display labels; notice may be
 * omitted from input and then decodes as null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class PublicConnection(
    val protocol: String,
    val protocolLabel: String,
    val host: String,
    val port: Int,
    val label: String,
    val notice: ChangeNotice? = null,
)
