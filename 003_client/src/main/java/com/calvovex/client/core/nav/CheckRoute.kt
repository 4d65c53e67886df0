package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** 检测页路由；report 默认为 false。 */
@Serializable
data class CheckRoute(val serviceId: String, val report: Boolean = false)
