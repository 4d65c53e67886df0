/*
 * Serializable signal reading whose dbm and bars both default to null, so either may be absent.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class SignalStrength(
    val dbm: Int? = null,
    val bars: Int? = null
)
