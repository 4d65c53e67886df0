package com.calvovex.client.core.update

/** Thrown by [ByteSource] implementations on a byte-stream I/O failure. */
class DownloadIoException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
