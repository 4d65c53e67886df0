package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** 设备列表。 */
@Serializable
data object DevicesRoute
