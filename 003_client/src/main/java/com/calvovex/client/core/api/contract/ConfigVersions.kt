/*
 * Bundles per-service ConfigVersionItem entries with the checkedAt and pollAfterSec values.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ConfigVersions(
    val checkedAt: String,
    val pollAfterSec: Int,
    val services: List<ConfigVersionItem>,
)
