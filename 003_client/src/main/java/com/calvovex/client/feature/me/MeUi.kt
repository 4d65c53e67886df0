package com.calvovex.client.feature.me

import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.platform.ConnectMode

// 我的页展示状态
data class MeUi(
    val email: String,
    val avatar: String,
    val serviceCount: Int,
    val twoFactor: Boolean,
    val deviceCount: Int,
    val devicesPreview: String,
    val notify: NotificationSettings?,
    val routing: RoutingMode,
    val appearance: Appearance,
    val version: String,
    /** 有新版本时非 null。 */
    val update: String? = null,
    val updateDot: Boolean = false,
    /** 非 null=平台适用的连接模式。 */
    val connectMode: ConnectMode? = null,
    /** 开机自启是否可用。 */
    val hasAutostart: Boolean = false,
    /** 开机自启实际状态，null=未知。 */
    val autostart: Boolean? = null,
)
