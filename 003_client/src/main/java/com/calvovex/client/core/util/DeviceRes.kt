/*
 * Holds one value per device family and chooses among them by host kind.
 */
package com.calvovex.client.core.util

import com.calvovex.client.platform.HostKind

/**
 * 设备词资源选取：按宿主种类在手机、电脑、iPhone 三份词之间选一份。
 */
class DeviceRes<T>(
    val phone: T,
    val computer: T,
    val iphone: T,
) {
    /** 桌面取 computer，iOS 取 iphone，其余取 phone */
    fun pick(kind: HostKind): T = when {
        // Desktop is checked before Ios.
        kind.isDesktop -> computer
        kind == HostKind.Ios -> iphone
        else -> phone
    }
}
