/*
 * Serializable record for one license entry, where id, name, license and file are required.
 */
package com.calvovex.client.feature.me

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from decoded input and then stay null.
 */
@Serializable
data class LicenseEntry(
    val id: String,
    val name: String,
    val version: String? = null,
    val license: String,
    val url: String? = null,
    val file: String,
    val download: String? = null,
)
