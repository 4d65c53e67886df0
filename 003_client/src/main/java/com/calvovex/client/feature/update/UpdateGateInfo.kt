/*
 * Describes what the update gate shows and where its actions lead, and builds that description
 * from an AppUpdate.
 */
package com.calvovex.client.feature.update

import com.calvovex.client.core.api.contract.AppUpdate
import com.calvovex.client.core.update.Release
import com.calvovex.client.core.update.UpdateRules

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

/**
 * Maps by position: message is always null, release comes from UpdateRules.release, fromConfig
 * defaults to true, and wrongVariant and website keep their defaults.
 */
internal fun AppUpdate.toInfo(fromConfig: Boolean = true) = UpdateGateInfo(
    null,
    releaseNotes,
    latestVersion,
    sizeBytes,
    downloadUrl,
    UpdateRules.release(this),
    fromConfig,
)
