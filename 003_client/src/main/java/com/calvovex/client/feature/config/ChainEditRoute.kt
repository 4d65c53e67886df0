/*
 * Holds two optional ids, chainId and exitServiceId, serializable with kotlinx and both null by
 * default.
 */
package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

@Serializable
data class ChainEditRoute(val chainId: String? = null, val exitServiceId: String? = null)
