package com.calvovex.client.engine.net

import java.io.IOException

/**
 * HTTP 阶段失败的结构化诊断:除消息外,记录失败所在阶段、是否超时与 SOCKS 应答码。
 */
class HttpFailure(
    val stage: String,
    val timedOut: Boolean,
    val socksReply: Int?,
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause) {
    /** 失败发生在 tls / first_byte / body 阶段时,视为隧道已通 */
    val tunnelUp: Boolean get() = stage == "tls" || stage == "first_byte" || stage == "body"
}
