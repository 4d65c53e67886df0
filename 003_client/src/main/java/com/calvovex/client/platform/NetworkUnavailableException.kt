package com.calvovex.client.platform

/**
 * 因网络不可用而失败的请求；[maybeSent] 表示请求可能已经发出。
 */
class NetworkUnavailableException(message: String, cause: Throwable? = null, val maybeSent: Boolean = true) : Exception(message, cause)
