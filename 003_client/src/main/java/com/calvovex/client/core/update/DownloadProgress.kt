package com.calvovex.client.core.update

/** Transfer progress of a download. */
data class DownloadProgress(val done: Long, val total: Long?, val via: DownloadVia)
