/*
 * Holds node, sub and chain lists, prefs and keyed rules together.
 */
package com.calvovex.client.feature.config.data

data class ConfigSeed(
    val nodes: List<NodeRecord>,
    val subs: List<SubRecord>,
    val chains: List<ChainRecord>,
    val prefs: ConfigPrefs,
    val rules: Map<String, SubRules>,
)
