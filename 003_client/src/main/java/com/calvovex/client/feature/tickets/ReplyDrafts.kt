package com.calvovex.client.feature.tickets

import java.util.LinkedHashMap

/** One-shot in-memory handoff of a ticket reply's buffered draft (content + report
 *  + screenshots), keyed by ticket id. */
internal object ReplyDrafts {
    data class Draft(val body: String, val reportId: String?, val shots: List<Shot>)

    /**
     * One draft per ticket id, guarded by lock; put replaces any unclaimed draft.
     */
    private val map = LinkedHashMap<Long, Draft>()
    private val lock = Any()

    /**
     * A second take for the same id returns null.
     */
    fun put(ticketId: Long, draft: Draft) = synchronized(lock) { map[ticketId] = draft }
    /** Returns and clears the draft for [ticketId], or null if none. */
    fun take(ticketId: Long): Draft? = synchronized(lock) { map.remove(ticketId) }
}
