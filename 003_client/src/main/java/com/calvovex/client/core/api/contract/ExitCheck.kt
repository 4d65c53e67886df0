/*
 * Serializable record holding a list of expected strings, an optional actual string and an
 * optional match flag.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ExitCheck(
    val expected: List<String>,
    val actual: String?,
    val matches: Boolean?,
    val ms: Int? = null,
)
