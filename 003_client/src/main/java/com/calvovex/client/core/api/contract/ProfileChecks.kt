package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * 端上测试配置。
 */
@Serializable
data class ProfileChecks(
    val exitIpUrl: String,
    val latencyUrl: String,
    val speedUrl: String? = null,
    val speedBytes: Long? = null,
    val directProbeUrls: List<String>? = null,
)
