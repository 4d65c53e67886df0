/*
 * Holds one service profile as a serializable record, grouping its identity, config version,
 * access data, transports, entries, selection, expected exit and checks.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only routeLabel has a default, so decoding fails if any other field is missing; productType is
 * encoded and decoded through ProductTypeSerializer.
 */
@Serializable
public data class Profile(
    val serviceId: Long,
    @Serializable(with = ProductTypeSerializer::class)
    val productType: ProductType,
    val name: String,
    val routeLabel: String? = null,
    val configVersion: Int,
    val generatedAt: String,
    val access: ProfileAccess,
    val transports: List<Transport>,
    val entries: List<Entry>,
    val selection: Selection,
    val expectedExit: ExpectedExit,
    val checks: ProfileChecks,
) {
}
