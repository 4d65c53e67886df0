/*
 * Defines one immutable, serializable record of config preferences, which is changed by making a
 * copy.
 */
package com.calvovex.client.feature.config.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization fills any key missing from stored data with
 * an empty collection, false or null.
 */
@Serializable
data class ConfigPrefs(
    val sortByLatency: Boolean = false,
    val collapsed: List<String> = emptyList(),
    val expanded: List<String> = emptyList(),
    val udpTested: Map<String, Boolean> = emptyMap(),
    val latency: Map<String, Int> = emptyMap(),
    val seeded: Boolean = false,
    val clipHash: Int? = null,
    val whitelistAdded: List<String> = emptyList(),
)
