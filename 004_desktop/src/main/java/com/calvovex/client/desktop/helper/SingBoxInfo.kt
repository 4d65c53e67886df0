package com.calvovex.client.desktop.helper

import kotlinx.serialization.Serializable

/**
 * sing-box binary details: its path, version and SHA-256. Each field
 * defaults to an empty string when absent.
 */
@Serializable
data class SingBoxInfo(
    val path: String = "",
    val version: String = "",
    val sha256: String = "",
)
