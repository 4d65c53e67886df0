/*
 * Serializable route with no arguments; every use refers to one singleton instance.
 */
package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

@Serializable data object ConfigRoutingRoute
