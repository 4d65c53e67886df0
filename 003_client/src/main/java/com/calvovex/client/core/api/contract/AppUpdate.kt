/*
 * Holds app update details as a serializable record: build numbers, an update-required flag, a
 * download URL and optional metadata.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent when decoding; the first five have no default and must
 * be present.
 */
@Serializable
data class AppUpdate(
    val latestVersion: String,
    val latestBuild: Int,
    val minBuild: Int,
    val mustUpdate: Boolean,
    val downloadUrl: String,
    val sha256: String? = null,
    val sizeBytes: Long? = null,
    val releaseNotes: String? = null,
    val releasedAt: String? = null,
    val releasedDisplay: String? = null,
    val variant: String? = null,
)
