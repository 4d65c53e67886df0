package com.calvovex.client.diagnostics.util

/** Human-readable byte counts. */
object Sizes {
    /** `bytes` as "n KB", or "n.n MB" from a megabyte up. */
    fun display(bytes: Long): String =
        if (bytes >= 1_048_576) "${Decimals.fixed(bytes / 1024.0 / 1024.0, 1)} MB"
        else "${((bytes + 1023) / 1024).coerceAtLeast(1)} KB"
}
