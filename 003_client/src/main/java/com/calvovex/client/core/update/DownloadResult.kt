/*
 * A download ends either Done, with its file and a possibly unknown route, or Failed with an
 * error.
 */
package com.calvovex.client.core.update

sealed interface DownloadResult {
    data class Done(val file: PartialFile, val via: DownloadVia?) : DownloadResult
    data class Failed(val error: DownloadError, val detail: String? = null) : DownloadResult
}
