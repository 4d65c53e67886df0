/*
 * Describes one application configuration payload for kotlinx.serialization, with the platform
 * field read and written through PlatformSerializer instead of the default enum or class handling.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only registerNote and support have defaults, so they may be absent from input; every other
 * property is required, and decoding fails when one is missing.
 */
@Serializable
data class AppConfig(
    @Serializable(with = PlatformSerializer::class)
    val platform: Platform,
    val serverTime: String,
    val update: com.calvovex.client.core.api.contract.AppUpdate,
    val notices: List<com.calvovex.client.core.api.contract.Notice>,
    val links: com.calvovex.client.core.api.contract.AppLinks,
    val registerNote: String? = null,
    val support: com.calvovex.client.core.api.contract.SupportConfig? = null,
    val sync: com.calvovex.client.core.api.contract.SyncConfig,
    val telemetry: com.calvovex.client.core.api.contract.TelemetryConfig,
    val apiBaseUrls: List<String>,
)
