/*
 * Fakes the update path without network or disk: download ticks progress up to the release size,
 * verify always accepts, and the installer reports a simulated outcome after a short pause.
 */
package com.calvovex.client.core.update

import kotlinx.coroutines.delay
import kotlin.math.min

/**
 * Demo update flow for UI review: simulates a download, verification and install without a
 * real release.
 */
object DemoUpdate {
    const val DEMO_SIZE = 41_287_312L

    suspend fun download(
        release: Release,
        onProgress: (DownloadProgress) -> Unit,
    ): DownloadResult {
        val total = release.sizeBytes ?: DEMO_SIZE
        var done = 0L
        onProgress(DownloadProgress(0L, total, DownloadVia.Direct))
        while (done < total) {
            delay(90)
            // Steps by a thirtieth of the total, clamped at the total; for DEMO_SIZE each step is
            // 1,376,243 bytes, so thirty steps leave 22 bytes and a thirty-first tick finishes.
            done = min(total, done + total / 30)
            onProgress(DownloadProgress(done, total, DownloadVia.Direct))
        }
        // Callers get a zero-length placeholder whose hash is empty.
        return DownloadResult.Done(file = EmptyFile, via = DownloadVia.Direct)
    }

    // Empty placeholder file handed back by the simulated download.
    private object EmptyFile : PartialFile {
        override val path = "demo"

        override fun length(): Long = 0L

        override fun append(
            buf: ByteArray,
            len: Int,
        ) {}

        override fun reset() {}

        override fun sha256Hex(): String = ""

        override fun delete() {}
    }

    fun verify(
        @Suppress("UNUSED_PARAMETER") file: PartialFile,
        @Suppress("UNUSED_PARAMETER") release: Release,
    ): VerifyResult = VerifyResult.Ok

    val installer: InstallPort =
        object : InstallPort {
            override fun canInstall(): Boolean = true

            override fun openInstallSettings(): Boolean = false

            override suspend fun install(
                @Suppress("UNUSED_PARAMETER") path: String,
            ): InstallOutcome {
                delay(700)
                return InstallOutcome.Simulated
            }
        }
}
