/*
 * Serializable record pairing a tested input and its host with per-check results.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class SiteTest(
    val input: String,
    val host: String,
    val results: List<SiteTestResult>,
)
