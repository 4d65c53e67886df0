package com.calvovex.client.feature.services

/** One stats-grid cell. */
data class StatCell(
    val key: String,
    val value: String,
    val verified: String? = null,
    val location: String? = null,
)
