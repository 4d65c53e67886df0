/*
 * Bundles a routing mode with an optional subscription name and a rule count.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.engine.RoutingMode

data class RoutingState(
    val mode: RoutingMode,
    val subName: String?,   // active subscription
    val ruleCount: Int,
)
