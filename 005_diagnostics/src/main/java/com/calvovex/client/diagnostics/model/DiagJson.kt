/*
 * Defines two Json setups that map camelCase properties to snake_case keys, ignore unknown keys
 * and fall back to defaults for invalid values.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

val diagJson = Json {
    namingStrategy = JsonNamingStrategy.SnakeCase
    // Null fields are still written, e.g. "power_save": null.
    explicitNulls = true
    encodeDefaults = true
    ignoreUnknownKeys = true
    coerceInputValues = true
}

val diagStoreJson = Json {
    namingStrategy = JsonNamingStrategy.SnakeCase
    // Unlike diagJson, null fields are left out when encoding.
    explicitNulls = false
    encodeDefaults = true
    ignoreUnknownKeys = true
    coerceInputValues = true
}
