package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Selection and ordering preferences that a client (or an operator) applies to the available entries.
 */
@Serializable
data class SelectionRule(
    /** Optional country codes to prefer/avoid. */
    val countries: List<String>? = null,
    /** Optional ASNs to prefer/avoid. */
    val asns: List<Long>? = null,
    /** Preferred transport order. */
    val transportOrder: List<String>? = null,
    /** Preferred entry-path order. */
    val entryOrder: List<String>? = null,
    /** Transports disabled by the operator/policy. */
    val disabledTransports: List<String>? = null,
    /** Entry paths disabled at the policy level. */
    val disabledEntries: List<String>? = null,
    /** Free-form operator note for the consuming client/UI. */
    val note: String? = null,
)
