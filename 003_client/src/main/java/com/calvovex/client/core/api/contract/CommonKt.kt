@file:JvmName("CommonKt")

package com.calvovex.client.core.api.contract

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

// Uses `snake_case` wire names, writes nulls explicitly and ignores unknown keys.
val contractRequestJson = Json {
    namingStrategy = JsonNamingStrategy.SnakeCase
    explicitNulls = true
    // Fields left at their default are omitted, so explicitNulls only affects non-default nulls.
    encodeDefaults = false
    ignoreUnknownKeys = true
}
