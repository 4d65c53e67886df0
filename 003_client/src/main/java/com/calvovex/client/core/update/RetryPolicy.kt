/*
 * Immutable bundle of retry and size limits with defaults; copy() overrides single fields.
 */
package com.calvovex.client.core.update

/**
 * maxUnknownBytes defaults to 300 MiB, which is 314,572,800 bytes.
 */
data class RetryPolicy(
    val maxFailures: Int = 3,
    val backoffMs: List<Long> = listOf(1_000L, 3_000L, 6_000L),
    val maxAttempts: Int = 30,
    val maxRedirects: Int = 5,
    val maxUnknownBytes: Long = 300L * 1024 * 1024,
)
