/*
 * Carries the serializable result of one site test: a via value and an outcome, plus optional
 * detail fields.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Via and result use their own serializers; every other field is nullable and defaults to null, so
 * input that omits those fields still decodes.
 */
@Serializable
data class SiteTestResult(
    @Serializable(with = SiteTestViaSerializer::class)
    val via: SiteTestVia,
    @Serializable(with = SiteTestOutcomeSerializer::class)
    val result: SiteTestOutcome,
    val resolved: List<String>? = null,
    val dnsMs: Int? = null,
    val tcpMs: Int? = null,
    val tlsMs: Int? = null,
    val httpStatus: Int? = null,
    val totalMs: Int? = null,
    val error: String? = null,
)
