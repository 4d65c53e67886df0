/*
 * Shared JSON settings for API payloads, plus small string checks for hosts and entity tags.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

val apiJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
    // Property names map to snake_case keys, e.g. twoFactorEnabled becomes two_factor_enabled.
    namingStrategy = JsonNamingStrategy.SnakeCase
}

fun isDomain(host: String): Boolean =
    !host.contains(':') && host.any { it.isLetter() }

/** Коды могут приходить как `"\"abc\""`, `W/"abc"` или просто `abc` — сравниваем нормализованные. */
fun sameEtag(a: String?, b: String?): Boolean {
    // Two nulls compare equal.
    fun key(e: String?) = e?.trim()?.removePrefix("W/")?.trim('"')
    return key(a) == key(b)
}
