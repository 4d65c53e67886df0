package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Both readings default to null, so either may be absent when decoded.
 */
@Serializable
data class Signal(
    val dbm: Int? = null,      // RSSI в dBm
    val bars: Int? = null      // сила в «полочках»
)
