/*
 * Holds one service entry decoded with kotlinx.serialization, pairing raw values such as status,
 * resume and expiry times with matching display strings.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Fields with a null default may be absent from the input, while all others must be present;
 * productType, status and statusReason are read and written by their named custom serializers.
 */
@Serializable
data class ServiceSummary(
    val id: Long,
    @Serializable(with = ProductTypeSerializer::class)
    val productType: ProductType,
    val productLabel: String,
    val name: String,
    val subtitle: String,
    val regionLabel: String? = null,
    val exitIp: String,
    @Serializable(with = ServiceStatusSerializer::class)
    val status: ServiceStatus,
    val statusLabel: String,
    @Serializable(with = StatusReasonSerializer::class)
    val statusReason: StatusReason? = null,
    val statusNote: String? = null,
    val resumeAt: String? = null,
    val resumeDisplay: String? = null,
    val connectable: Boolean,
    val traffic: Traffic,
    val expiresAt: String,
    val expiresDisplay: String,
    val autoRenew: Boolean,
    val configVersion: Int? = null,
)
