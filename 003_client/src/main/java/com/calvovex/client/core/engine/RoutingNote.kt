package com.calvovex.client.core.engine

/**
 * Advisory adjustments made to a routing profile: how many rules were
 * [skipped], and which mode was fallen back from ([fellBackFrom]).
 * `null` on a field means not applicable.
 */
data class RoutingNote(
    val skipped: Int = 0,
    val fellBackFrom: RoutingMode? = null,
)
