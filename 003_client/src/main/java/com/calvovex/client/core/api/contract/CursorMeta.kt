package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Cursor pagination metadata.
 */
@Serializable
data class CursorMeta(
    val nextCursor: String?,
)
