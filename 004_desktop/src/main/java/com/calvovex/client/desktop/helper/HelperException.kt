package com.calvovex.client.desktop.helper

import java.io.IOException

/**
 * 助手调用失败：[code] 是助手在 {ok:false} 里点名的错误码，或客户端自己判的 "timeout"（看门狗到期）、
 * "io"（连接丢了）、"protocol"（回包认不出）；[lines] 透传助手给的错误行。消息是给人看的中文。
 */
class HelperException(
    val code: String,
    message: String,
    val lines: List<String> = emptyList(),
) : IOException(message)
