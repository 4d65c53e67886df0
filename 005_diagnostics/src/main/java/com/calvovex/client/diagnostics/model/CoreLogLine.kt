/*
 * Serializable single log entry whose at, kind and message are all plain, unparsed strings.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class CoreLogLine(
    val at: String,
    val kind: String,
    val message: String,
)
