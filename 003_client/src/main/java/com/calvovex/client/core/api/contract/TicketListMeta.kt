/*
 * List metadata; nextCursor, though nullable, has no default, unlike the other optional fields.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketListMeta(
    val counts: TicketCounts,
    val unreadCount: Int? = null,
    val nextCursor: String?,
    val replySla: String? = null,
)
