/*
 * Carries one server check: its items, optional client IP details and notices, and a verdict.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Null-defaulted properties may be absent when decoded; the rest are required.
 */
@Serializable
data class ServerCheck(
    val serviceId: Long,
    val checkedAt: String,
    val checkedDisplay: String? = null,
    val items: List<CheckItem>,
    val clientIp: String? = null,
    val clientIpAllowed: Boolean? = null,
    val notices: List<Notice>? = null,
    val verdict: Verdict,
)
