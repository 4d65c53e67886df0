package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

/** Route for checking a single imported node or a chain. */
@Serializable
data class ConfigCheckRoute(
    val nodeId: String? = null,
    val chainId: String? = null,
)
