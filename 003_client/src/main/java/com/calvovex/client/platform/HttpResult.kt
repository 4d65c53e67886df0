package com.calvovex.client.platform

/**
 * 平台可用的请求结果。
 */
class HttpResult(val status: Int, val headers: Map<String, List<String>>, val body: ByteArray) {
    /** 大小写无关取首个请求头。 */
    fun header(name: String): String? = headers.entries
        .firstOrNull { (k, _) -> k.equals(name, ignoreCase = true) }?.value?.firstOrNull()
}
