/*
 * Lists the error code strings that can appear in HelperException.code. HelperClient falls back to
 * PROTOCOL when an error object names no code.
 */
package com.calvovex.client.desktop.helper

/**
 * 助手错误码词表：助手在 {ok:false} 里给出的码，加上客户端自己上报的几个。
 */
internal object HelperCodes {
    const val FORBIDDEN = "forbidden"
    const val BAD_REQUEST = "bad_request"
    const val UNKNOWN_METHOD = "unknown_method"
    const val CONFIG_REJECTED = "config_rejected"
    const val CONFIG_INVALID = "config_invalid"
    const val START_FAILED = "start_failed"
    const val BUSY = "busy"
    const val UNSUPPORTED = "unsupported"
    const val INTERNAL = "internal"
    const val NOT_RUNNING = "not_running"
    const val TIMEOUT = "timeout" // 客户端看门狗上报
    const val IO = "io" // 连接断了
    const val PROTOCOL = "protocol" // 回包的形状认不出
}
