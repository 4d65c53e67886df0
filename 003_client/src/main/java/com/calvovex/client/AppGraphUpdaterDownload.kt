/*
 * Lets the real update downloader be called like a function. The release and progress callback
 * pass through unchanged, and its DownloadResult is returned as is.
 */
package com.calvovex.client

import com.calvovex.client.core.update.DownloadProgress
import com.calvovex.client.core.update.DownloadResult
import com.calvovex.client.core.update.Release
import com.calvovex.client.core.update.UpdateDownloader

/** 真实更新下载,转给 [UpdateDownloader.download]。 */
internal class AppGraphUpdaterDownload(private val downloader: UpdateDownloader) {
  suspend operator fun invoke(release: Release, onProgress: (DownloadProgress) -> Unit): DownloadResult =
    downloader.download(release, onProgress)
}
