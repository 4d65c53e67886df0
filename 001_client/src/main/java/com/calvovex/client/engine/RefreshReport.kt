package com.calvovex.client.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sync outcome. */
@Serializable
data class RefreshReport(
    val result: String,
    val ms: Long,
    @SerialName("from_version") val fromVersion: Int?,
    @SerialName("to_version") val toVersion: Int? = null,
)
