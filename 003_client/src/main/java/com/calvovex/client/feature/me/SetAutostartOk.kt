/*
 * Turns an autostart write into a Boolean result, so any thrown error counts as failure.
 */
package com.calvovex.client.feature.me

import com.calvovex.client.platform.Autostart

internal suspend fun setAutostartOk(a: Autostart, on: Boolean): Boolean =
    try {
        a.setEnabled(on)
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
        // 写入抛错按未成功处理，调用方仍会回读真值
        false
    }
