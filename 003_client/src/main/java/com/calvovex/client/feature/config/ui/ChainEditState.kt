/*
 * Immutable snapshot for a chain editing screen, holding name, hop rows, totals, exit IP,
 * whitelist notes, problems, warnings and progress flags.
 */
package com.calvovex.client.feature.config.ui

/**
 * Every field is val, so changes go through copy(), and testing and saving default to false when
 * omitted.
 */
data class ChainEditState(
    val editing: Boolean,
    val name: String,
    val autoName: String,
    val hops: List<HopRow>,
    val canAdd: Boolean,
    val total: String,
    val exitIp: String,
    val whitelist: List<WhitelistNote>,
    val problems: List<String>,
    val warnings: List<String>,
    val testing: Boolean = false,
    val saving: Boolean = false,
)
