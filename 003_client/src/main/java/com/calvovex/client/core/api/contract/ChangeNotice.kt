/*
 * Serializable notice text; absent old-until fields decode as null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ChangeNotice(
    val text: String,
    val oldUntil: String? = null,
    val oldUntilDisplay: String? = null,
)
