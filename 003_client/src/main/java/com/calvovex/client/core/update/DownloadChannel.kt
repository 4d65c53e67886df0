package com.calvovex.client.core.update

/** A transport the release bytes can be downloaded through. */
interface DownloadChannel {
    /**
     * Transport tag of this channel, the type DownloadProgress and DownloadResult carry.
     */
    val via: DownloadVia

    fun available(): Boolean

    /** Opens [url] from byte [offset], with an optional If-Range validator; throws [DownloadIoException] if not opened. */
    suspend fun open(
        url: String,
        offset: Long,
        ifRange: String?,
    ): DownloadResponse
}
