/*
 * Holds the display values for one device row, with an optional second text line.
 */
package com.calvovex.client.feature.me

import com.calvovex.client.core.ui.icons.NmIcon

data class DeviceRowUi(
    val id: Long,
    val name: String,
    val icon: NmIcon,
    val line1: String,
    val line2: String?,
    val current: Boolean,
)
