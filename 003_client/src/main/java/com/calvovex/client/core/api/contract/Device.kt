/*
 * Holds one device record for kotlinx.serialization, decoding platform through PlatformSerializer
 * and leaving absent optional fields null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only id, name, platform, isCurrent and lastUsedAt lack defaults, so decoding fails when any of
 * them is missing.
 */
@Serializable
data class Device(
    val id: Long,
    val name: String,
    @Serializable(with = PlatformSerializer::class)
    val platform: Platform,
    val osVersion: String? = null,
    val model: String? = null,
    val appVersion: String? = null,
    val isCurrent: Boolean,
    val lastUsedAt: String,
    val lastUsedDisplay: String? = null,
    val lastIpMasked: String? = null,
    val lastLocation: String? = null,
    val createdAt: String? = null,
    val createdDisplay: String? = null,
)
