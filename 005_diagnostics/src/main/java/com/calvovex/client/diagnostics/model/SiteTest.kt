/*
 * Serializable value holding an input string, a host and its SiteResult entries.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class SiteTest(
    val input: String,
    val host: String,
    val results: List<SiteResult>,
)
