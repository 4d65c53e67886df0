/*
 * Holds one HTTP response with its body and its timings in milliseconds.
 */
package com.calvovex.client.engine.net

data class HttpResult(
    val status: Int,
    val headers: Map<String, String>,
    val body: ByteArray,
    val bodyBytes: Long,
    val connectMs: Long,
    val tlsMs: Long?,
    val firstByteMs: Long,
    val totalMs: Long,
) {
    /**
     * Decodes body as UTF-8.
     */
    fun text(): String = body.decodeToString()
}
