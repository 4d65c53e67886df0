package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Operator metadata when the client can supply MCC / MNC / carrier name. All fields are optional.
 */
@Serializable
data class Carrier(
    val name: String? = null,
    /** Mobile Country Code */
    val mcc: String? = null,
    /** Mobile Network Code */
    val mnc: String? = null,
)
