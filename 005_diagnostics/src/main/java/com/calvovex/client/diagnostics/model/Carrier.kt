/*
 * Carrier fields that all default to null, so decoding accepts missing keys.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class Carrier(
    val name: String? = null,
    val mcc: String? = null,
    val mnc: String? = null,
)
