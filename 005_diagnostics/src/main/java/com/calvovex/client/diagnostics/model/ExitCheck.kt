/*
 * Serializable record of expected strings, a nullable actual value and match flag; ms may be
 * absent when decoding and defaults to null.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class ExitCheck(
    val expected: List<String>,
    val actual: String?,
    val matches: Boolean?,
    val ms: Int? = null,
)
