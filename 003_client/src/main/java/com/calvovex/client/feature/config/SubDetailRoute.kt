/*
 * A serializable route that carries one required subId which, unlike ManualRoute's nodeId, can't
 * be null.
 */
package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

@Serializable data class SubDetailRoute(val subId: String)
