/*
 * Serializable enum with two product kinds, whose serialized names are the lowercase strings
 * "proxy" and "tunnel".
 */
package com.calvovex.client.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProductType {
    @SerialName("proxy") Proxy,
    @SerialName("tunnel") Tunnel,
}
