package com.calvovex.client.diagnostics.api

/** HTTP failure carrying the status, the body's code/error text and optional
 *  Retry-After and size-limit hints. */
class DiagHttpException(
    val status: Int,
    val code: String?,
    val error: String?,
    override val message: String,
    val retryAfterSec: Long? = null,
    val limitBytes: Long? = null,
) : Exception(message) {

    /**
     * Status 0 marks the offline case, since no real HTTP status is 0.
     */
    val offline: Boolean get() = status == 0
    val rateLimited: Boolean get() = status == 429

    val tooLarge: Boolean get() = status == 413
}
