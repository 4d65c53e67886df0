/*
 * Lets a DemoUpdate's download be called like a function. The release and progress callback go
 * straight through, and its DownloadResult comes back unchanged.
 */
package com.calvovex.client

import com.calvovex.client.core.update.DemoUpdate
import com.calvovex.client.core.update.DownloadProgress
import com.calvovex.client.core.update.DownloadResult
import com.calvovex.client.core.update.Release

/** demo 更新的下载,转给 [DemoUpdate.download]。 */
internal class AppGraphDemoDownload(private val demo: DemoUpdate) {
  suspend operator fun invoke(release: Release, onProgress: (DownloadProgress) -> Unit): DownloadResult =
    demo.download(release, onProgress)
}
