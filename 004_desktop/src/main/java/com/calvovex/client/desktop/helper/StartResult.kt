package com.calvovex.client.desktop.helper

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of a start request; `run_id` is required, the other fields are optional. */
@Serializable
data class StartResult(
    @SerialName("run_id") val runId: String,
    val pid: Int = 0,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("config_sha256") val configSha256: String = "",
)
