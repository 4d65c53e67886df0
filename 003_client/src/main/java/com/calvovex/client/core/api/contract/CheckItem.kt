/*
 * Serializable check row pairing key, label and value with a CheckResult.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class CheckItem(
    val key: String,
    val label: String,
    val value: String,
    val result: CheckResult,
)
