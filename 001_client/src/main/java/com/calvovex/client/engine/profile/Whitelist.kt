package com.calvovex.client.engine.profile

import kotlinx.serialization.Serializable

/**
 * Direct-route allowlist: an [enabled] flag and the [allowed] host rules.
 */
@Serializable
data class Whitelist(
    val enabled: Boolean = false,
    val allowed: List<String> = emptyList(),
)
