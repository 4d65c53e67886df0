package com.calvovex.client.core.update

/**
 * One release-bytes response from a channel: the HTTP [status], the headers (names looked up
 * case-insensitively), and the byte [body].
 */
class DownloadResponse(
    val status: Int,
    headers: Map<String, String>,
    val body: ByteSource,
) {
    /**
     * Keys are lowered once; if two names differ only in case, the later entry wins.
     */
    private val lower: Map<String, String> = headers.entries.associate { it.key.lowercase() to it.value }

    fun header(name: String): String? = lower[name.lowercase()]
}
