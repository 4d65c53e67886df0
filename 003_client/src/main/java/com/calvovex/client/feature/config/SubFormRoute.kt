package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

/**
 * 订阅表单页路由参数。
 */
@Serializable
data class SubFormRoute(
    val subId: String? = null,
    val url: String? = null,
)
