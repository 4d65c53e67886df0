package com.calvovex.client.core.update

/** Выбранный релиз. */
data class Release(
    val build: Int,
    val version: String,
    val url: String,
    val sha256: String?,
    val sizeBytes: Long?,
    val variant: String? = null,
)
