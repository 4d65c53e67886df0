/*
 * Fetches one release build into a resumable partial file, trying the configured channels in turn
 * until the file is complete or a limit is reached. download sets up the file and its saved meta,
 * then loops over attempt, which picks the channels usable right now and opens the first that
 * answers through openFollowing. consume then classifies the response as Complete, Fatal or Retry.
 * Across attempts the loop keeps the current etag, the tunnel-first flag and the stall count. The
 * partial file's length serves as the resume offset and as the measure of progress.
 */
package com.calvovex.client.core.update

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * Downloads a release into a partial file over the available [DownloadChannel]s,
 * resuming with ranges and retrying with backoff.
 *
 * The failure count resets after every attempt that grew the file; only
 * consecutive attempts without progress count towards the policy's limit.
 *
 * Redirects are followed by hand, each `Location` resolved against the
 * current request URL.
 *
 * An existing partial file is resumed only when its saved meta belongs to
 * the release being downloaded; otherwise it is discarded.
 */
class UpdateDownloader(
    private val channels: List<DownloadChannel>,
    private val storage: DownloadStorage,
    private val io: CoroutineDispatcher,
    private val policy: RetryPolicy = RetryPolicy(),
    private val sleep: suspend (Long) -> Unit = { delay(it) },
) {
    // Runs entirely on the io dispatcher and returns either Done with the file, or Failed with an
    // error and detail. It never throws for network or storage failures, but cancellation still
    // propagates.
    suspend fun download(release: Release, onProgress: (DownloadProgress) -> Unit = {}): DownloadResult =
        withContext(io) {
            storage.purgeExcept(release.build)
            val file = storage.file(release.build)
            val key = releaseKey(release)

            // Resume only a partial file recorded for this same release.
            var etag: String? = run {
                // A missing or undecodable meta, or one for another release key, resets the file
                // and records fresh meta without an etag. The next open therefore starts at offset
                // zero with no validator.
                val saved = storage.readMeta(release.build)?.let { Meta.decode(it) }
                if (saved != null && saved.key == key) {
                    saved.etag
                } else {
                    try {
                        file.reset()
                        storage.writeMeta(release.build, Meta(key, null).encode())
                    } catch (err: StorageException) {
                        // A storage failure here ends the call before any channel is contacted.
                        return@withContext DownloadResult.Failed(DownloadError.Storage, err.message)
                    }
                    null
                }
            }

            // Done carries a null via below because no channel took part when the file was already
            // complete.
            try {
                // A file longer than the release cannot be resumed.
                release.sizeBytes?.let { if (file.length() > it) file.reset() }
                // Already complete? Then there is nothing to download.
                if (release.sizeBytes != null && file.length() == release.sizeBytes) {
                    return@withContext DownloadResult.Done(file, null)
                }
            } catch (err: StorageException) {
                return@withContext DownloadResult.Failed(DownloadError.Storage, err.message)
            }

            // Set once a direct channel fails and never cleared afterwards, so every later attempt
            // in this call tries tunnel channels first.
            var silent = false
            // Counts every attempt, with or without progress. The post-increment check allows
            // exactly maxAttempts attempts: with 3, the checks see 0, 1 and 2, and the fourth
            // check returns Failed.
            var attempts = 0
            var stalls = 0
            // The most recent Retry supplies the reported error and detail. It is null only when
            // no attempt ran, which reports Network with no detail.
            var last: Attempt.Retry? = null

            while (true) {
                currentCoroutineContext().ensureActive()
                if (attempts++ >= policy.maxAttempts) {
                    return@withContext DownloadResult.Failed(
                        last?.error ?: DownloadError.Network,
                        last?.detail,
                    )
                }
                // Progress is measured against this length. A Retry that reset the file, such as a
                // range mismatch or a 416, shrinks it and counts as a stall.
                val beforeLength = file.length()
                val outcome = attempt(release, file, etag, silent, onProgress)
                when (outcome) {
                    is Attempt.Complete -> return@withContext DownloadResult.Done(file, outcome.via)
                    is Attempt.Fatal -> {
                        // A storage failure keeps the partial file. Every other fatal error
                        // discards it, including TooLarge and HTTP errors.
                        if (outcome.error != DownloadError.Storage) {
                            // Discard the partial file unless the failure
                            // came from storage itself.
                            runCatching { file.reset() }
                        }
                        return@withContext DownloadResult.Failed(outcome.error, outcome.detail)
                    }
                    is Attempt.Retry -> {
                        last = outcome
                        // Only a new, non-null etag replaces the current one. A failed meta write
                        // is ignored, and the in-memory value is still used for this call.
                        if (outcome.etag != null && outcome.etag != etag) {
                            etag = outcome.etag
                            // Remember the new validator for later resumes.
                            runCatching { storage.writeMeta(release.build, Meta(key, etag).encode()) }
                        }
                        if (outcome.directSilent) silent = true
                        if (file.length() > beforeLength) {
                            stalls = 0
                        } else {
                            stalls += 1
                            if (stalls >= policy.maxFailures) {
                                return@withContext DownloadResult.Failed(outcome.error, outcome.detail)
                            }
                            // Backoff is indexed by stall count and clamped to the last entry.
                            // With three delays and five stalls, the index is min(4, 2) = 2.
                            sleep(policy.backoffMs[min(stalls - 1, policy.backoffMs.size - 1)])
                        }
                    }
                }
            }
            // The loop only leaves by returning, so this throw only gives the block its result
            // type.
            @Suppress("UNREACHABLE_CODE")
            throw IllegalStateException()
        }

    private suspend fun attempt(
        release: Release,
        file: PartialFile,
        etag: String?,
        preferTunnel: Boolean,
        onProgress: (DownloadProgress) -> Unit,
    ): Attempt {
        // Availability is checked again on every attempt.
        val usable = channels.filter { it.available() }
        val ordered = if (preferTunnel) {
            // sortedBy is stable, so tunnel channels move to the front and both groups keep their
            // configured order.
            usable.sortedBy { if (it.via == DownloadVia.Tunnel) 0 else 1 }
        } else {
            usable
        }
        // Having no usable channel is a Retry, so it counts as a stall in download.
        if (ordered.isEmpty()) return Attempt.Retry(DownloadError.Network, "no channel")

        var directSilent = false
        var detail: String? = null

        for (channel in ordered) {
            val response = try {
                // The resume offset is the current file length, and openFollowing sends the etag
                // only when that offset is above zero.
                openFollowing(channel, release.url, file.length(), etag)
            } catch (err: DownloadIoException) {
                detail = err.message
                // Opening failures fall through to the next channel. A direct channel's failure
                // asks later attempts to prefer the tunnel.
                if (channel.via == DownloadVia.Direct) directSilent = true
                continue
            } catch (err: RedirectLoop) {
                // A redirect loop is fatal for the whole download, and no further channel is
                // tried.
                return Attempt.Fatal(DownloadError.Http, "too many redirects")
            }

            // The first channel that opens decides the attempt. Even a Retry from consume returns
            // here without trying the rest, carrying any direct failure seen earlier.
            return when (val outcome = consume(channel.via, response, file, release.sizeBytes, onProgress)) {
                is Attempt.Retry -> Attempt.Retry(
                    outcome.error,
                    outcome.detail,
                    outcome.etag,
                    directSilent || outcome.directSilent,
                )
                else -> outcome
            }
        }

        // Every channel failed to open, and the last failure's message is reported.
        return Attempt.Retry(DownloadError.Network, detail, null, directSilent)
    }

    /**
     * Opens `url` on [channel], following redirects by hand up to the
     * policy's redirect limit.
     */
    private suspend fun openFollowing(
        channel: DownloadChannel,
        url: String,
        offset: Long,
        etag: String?,
    ): DownloadResponse {
        var target = url
        // Allows maxRedirects + 1 opens. With a limit of 2, a third response that still redirects
        // raises RedirectLoop.
        repeat(policy.maxRedirects + 1) {
            val response = channel.open(target, offset, if (offset > 0) etag else null)
            // Resolve a redirect's Location against the current target.
            val location = response.header("Location")
            // A 304 or a 3xx without Location is returned as it is, and consume treats it as
            // fatal.
            if (response.status in 300..399 && response.status != 304 && !location.isNullOrBlank()) {
                response.body.close()
                target = resolveUrl(target, location)
                return@repeat
            }
            return response
        }
        throw RedirectLoop()
    }

    private suspend fun consume(
        via: DownloadVia,
        response: DownloadResponse,
        file: PartialFile,
        expected: Long?,
        onProgress: (DownloadProgress) -> Unit,
    ): Attempt {
        var total: Long? = null
        // Weak validators are dropped, so only a strong ETag is ever remembered for range
        // requests.
        val observedEtag = response.header("ETag")?.takeIf { !it.startsWith("W/") }

        try {
            when (response.status) {
                200 -> {
                    // A 200 carries the whole body, so any partial data is discarded. total is
                    // null when Content-Length is missing or not numeric.
                    if (file.length() > 0) file.reset()
                    total = response.header("Content-Length")?.trim()?.toLongOrNull()
                }
                206 -> {
                    val range = ContentRange.parse(response.header("Content-Range"))
                    // The served range must start exactly at the current length.
                    if (range == null || range.start != file.length()) {
                        // A range that does not continue the file cannot be
                        // appended.
                        response.body.close()
                        file.reset()
                        return Attempt.Retry(DownloadError.Http, "range mismatch", observedEtag)
                    }
                    total = range.total
                }
                416 -> {
                    // Either the file is already complete, or it does not
                    // match what the server has.
                    response.body.close()
                    val range = ContentRange.parse(response.header("Content-Range"))
                    val served = range?.total
                    // A 1000-byte file with Content-Range total 1000 completes, provided the
                    // release size is unknown or also 1000. Any other case resets the file and
                    // retries.
                    if (served != null && served == file.length() && (expected == null || expected == served)) {
                        return Attempt.Complete(via)
                    }
                    file.reset()
                    return Attempt.Retry(DownloadError.Http, "HTTP 416", observedEtag)
                }
                // These statuses are treated as transient and retried. The file is kept so the
                // next attempt can resume.
                408, 429, in 500..599 -> {
                    response.body.close()
                    return Attempt.Retry(DownloadError.Http, "HTTP ${response.status}", observedEtag)
                }
                else -> {
                    response.body.close()
                    // Any other status is fatal, including 304, other 4xx codes and an unfollowed
                    // 3xx.
                    return Attempt.Fatal(DownloadError.Http, "HTTP ${response.status}")
                }
            }
        } catch (err: StorageException) {
            response.body.close()
            return Attempt.Fatal(DownloadError.Storage, err.message)
        }

        val knownTotal = expected ?: total
        // The known release size wins over the server's total. When neither exists, the policy's
        // cap bounds an unknown-length body.
        val enforcedLimit = expected ?: total ?: policy.maxUnknownBytes
        val buf = ByteArray(CHUNK)
        var sinceEmit = 0L

        try {
            onProgress(DownloadProgress(file.length(), knownTotal, via))
            while (true) {
                currentCoroutineContext().ensureActive()
                val n = response.body.read(buf)
                if (n < 0) break
                if (n == 0) continue
                // Checked before appending. With a limit of 1000, a 990-byte file and a 20-byte
                // read, 1010 exceeds the limit and the download fails as TooLarge.
                if (file.length() + n > enforcedLimit) {
                    response.body.close()
                    file.close()
                    return Attempt.Fatal(DownloadError.TooLarge, "over $enforcedLimit")
                }
                file.append(buf, n)
                sinceEmit += n
                // Progress is reported at the start, after each 256 KiB or more appended, and once
                // at the end.
                if (sinceEmit >= EMIT_EVERY) {
                    sinceEmit = 0
                    onProgress(DownloadProgress(file.length(), knownTotal, via))
                }
            }
        } catch (err: DownloadIoException) {
            // Only a read failure on a direct channel marks direct as silent.
            val retry = Attempt.Retry(DownloadError.Network, err.message, observedEtag, via == DownloadVia.Direct)
            response.body.close()
            file.close()
            return retry
        } catch (err: StorageException) {
            val fatal = Attempt.Fatal(DownloadError.Storage, err.message)
            response.body.close()
            file.close()
            return fatal
        } catch (err: Throwable) {
            // Release the body and the file before rethrowing.
            response.body.close()
            file.close()
            throw err
        }

        response.body.close()
        file.close()
        onProgress(DownloadProgress(file.length(), knownTotal, via))

        // A clean EOF that stopped short is a drop, not a completion.
        if (knownTotal != null && file.length() < knownTotal) {
            // If this drop still grew the file, download does not count it as a stall.
            return Attempt.Retry(DownloadError.Network, "incomplete", observedEtag)
        }
        // With no known total, any clean end of stream counts as completion.
        return Attempt.Complete(via)
    }

    // The outcome of one attempt or one response, which download maps to a result or to another
    // loop iteration.
    private sealed interface Attempt {
        class Complete(val via: DownloadVia) : Attempt
        class Fatal(val error: DownloadError, val detail: String?) : Attempt
        /**
         * etag is the strong validator seen in the response, and directSilent asks later attempts
         * to try tunnel channels first.
         */
        class Retry(
            val error: DownloadError,
            val detail: String?,
            val etag: String? = null,
            val directSilent: Boolean = false,
        ) : Attempt
    }

    // Thrown only by openFollowing and caught in attempt.
    private class RedirectLoop : Exception()

    private companion object {
        /**
         * The read buffer size, 64 KiB. The progress interval below equals four full reads.
         */
        const val CHUNK = 64 * 1024
        const val EMIT_EVERY = 256L * 1024
    }
}
