/*
 * Serializable record pairing an index and entries with an untyped outbound JSON object.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Transport(
    val index: Int,
    val entries: List<Entry>,
    val outbound: JsonObject,
)
