/*
 * Serializable image reference holding a URL plus optional width and height.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Width and height default to null, so input may omit them.
 */
@Serializable
data class ReportImage(
    val url: String,
    val width: Int? = null,
    val height: Int? = null
)
