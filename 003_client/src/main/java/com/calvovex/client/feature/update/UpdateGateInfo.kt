package com.calvovex.client.feature.update

import com.calvovex.client.core.update.Release

/**
 * Only downloadUrl is required; release defaults to null and start() passes it unchanged.
 */
data class UpdateGateInfo(
    val message: String?,
    val notes: String?,
    val version: String?,
    val sizeBytes: Long?,
    val downloadUrl: String,
    val release: Release? = null,
    val fromConfig: Boolean = false,
    val wrongVariant: Boolean = false,
    // Адрес, который открывает website()
    val website: String = "https://www.vendor.example",
)
