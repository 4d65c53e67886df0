/*
 * Pairs a route JSON object with its count of rules.
 */
package com.calvovex.client.importer.model

import kotlinx.serialization.json.JsonObject

data class SingBoxRoute(
    val config: JsonObject,
    val ruleCount: Int,
)
