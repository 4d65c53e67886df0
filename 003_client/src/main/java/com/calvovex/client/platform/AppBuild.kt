package com.calvovex.client.platform

/**
 * Static identity of the running build: version name and code, demo flag, the API base, and an
 * optional API base override. [arch] and [packageKind] are optional build details, null when not set.
 */
data class AppBuild(
    val versionName: String,
    val versionCode: Int,
    val demo: Boolean,
    val apiBase: String,
    val apiBaseOverride: String = "",
    val arch: String? = null,
    val packageKind: String? = null,
)
