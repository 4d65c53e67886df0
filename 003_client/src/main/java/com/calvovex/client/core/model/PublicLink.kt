/*
 * Holds a protocol, host and port as one serializable value.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PublicLink(val protocol: String, val host: String, val port: Int)
