/*
 * Holds one service's summary as a serializable immutable value, optionally carrying the
 * same-named API contract type in dto.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

/**
 * Properties with defaults (pause, entryCity, ipKind, dto) may be missing when decoding, but every
 * other property must be present.
 */
@Serializable
data class ServiceSummary(
    val id: String,
    val type: ProductType,
    val status: ServiceStatus,
    val pause: PauseInfo? = null,
    val regionLabel: String,
    val entryCity: String? = null,
    val exitIp: String,
    val ipKind: String = "residential",
    val traffic: Traffic,
    val expiresAt: String,
    val autoRenew: Boolean,
    val dto: com.calvovex.client.core.api.contract.ServiceSummary? = null,
)
