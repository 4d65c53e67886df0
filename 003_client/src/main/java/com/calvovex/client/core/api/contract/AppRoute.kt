/*
 * Serializable route with two counts and a label; note may be omitted and then defaults to null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class AppRoute(
    val entryCount: Int,
    val transportCount: Int,
    val label: String,
    val note: String? = null,
)
