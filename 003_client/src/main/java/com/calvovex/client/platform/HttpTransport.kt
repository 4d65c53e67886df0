package com.calvovex.client.platform

/**
 * 平台 HTTP 传输——发请求与拿响应字节，不管业务。
 */
interface HttpTransport {
    /**
     * The whole response body comes back as one ByteArray, held in memory.
     */
    suspend fun execute(request: HttpRequest): HttpResult
}
