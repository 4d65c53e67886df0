/*
 * Serializable sync interval settings; servicesRefreshConnectedSec may be omitted when decoding
 * and then defaults to null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class SyncConfig(
    val pollForegroundSec: Int,
    val pollConnectedSec: Int,
    val pollBackgroundSec: Int,
    val tokenCheckConnectedSec: Int,
    val servicesRefreshConnectedSec: Int? = null
)
