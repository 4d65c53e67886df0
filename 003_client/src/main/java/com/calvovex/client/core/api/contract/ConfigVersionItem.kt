/*
 * Holds one service's availability with a nullable configVersion and etag; latestChange defaults
 * to null when absent.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ConfigVersionItem(
    val serviceId: Long,
    val available: Boolean,
    val configVersion: Int?,
    val etag: String?,
    val latestChange: ProfileChange? = null,
)
