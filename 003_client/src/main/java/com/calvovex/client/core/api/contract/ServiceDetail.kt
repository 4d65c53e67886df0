/*
 * Holds the detail record for one service, built through kotlinx.serialization. Plain fields map
 * by name. productType, status and statusReason go through their own serializers. Nested values
 * such as traffic, whitelist and recentChanges come from their own types.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Every property without a default must be present in the input, or decoding fails. Those that
 * default to null, such as regionLabel, exit or publicConnection, may be left out.
 */
@Serializable
data class ServiceDetail(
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
    val detailSubtitle: String,
    val openedAt: String,
    val openedDisplay: String,
    val expiresFullDisplay: String? = null,
    val terminateAt: String? = null,
    val terminateDisplay: String? = null,
    val bandwidthMbps: Int? = null,
    val bandwidthLabel: String? = null,
    val exit: ServiceExit? = null,
    val connectionSwitch: ConnectionSwitch,
    val whitelist: ServiceWhitelist,
    val appRoute: AppRoute,
    val publicConnection: PublicConnection? = null,
    val recentChanges: List<ProfileChange>,
    val notes: List<ServiceNote>,
)
