package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** 试用演示页路由。 */
@Serializable
data object DemoRoute
