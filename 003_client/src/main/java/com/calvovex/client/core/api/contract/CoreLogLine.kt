/*
 * Serializable log record pairing the at string, a CoreLogKind and message text.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class CoreLogLine(
    val at: String,
    val kind: CoreLogKind,
    val message: String,
)
