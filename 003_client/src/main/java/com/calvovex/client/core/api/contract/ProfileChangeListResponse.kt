/*
 * Serializable response body pairing a list of ProfileChange entries with CursorMeta.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ProfileChangeListResponse(
    val data: List<ProfileChange>,
    val meta: CursorMeta,
)
