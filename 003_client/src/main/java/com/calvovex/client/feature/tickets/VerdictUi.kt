/*
 * Immutable value holding a title plus an optional detail, action label and action URL.
 */
package com.calvovex.client.feature.tickets

data class VerdictUi(
    val title: String,
    val detail: String?,
    val actionLabel: String?,
    val actionUrl: String?,
)
