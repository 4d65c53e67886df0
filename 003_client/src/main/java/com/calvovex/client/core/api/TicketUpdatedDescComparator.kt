/*
 * Orders ticket summaries by parsed updatedAt, latest first; equal times compare as zero.
 */
package com.calvovex.client.core.api

import com.calvovex.client.core.api.contract.TicketSummary
import com.calvovex.client.core.util.Time

// newest-activity-first
internal class TicketUpdatedDescComparator : Comparator<TicketSummary> {
    override fun compare(a: TicketSummary, b: TicketSummary): Int =
        compareValues(Time.epochMs(b.updatedAt), Time.epochMs(a.updatedAt))
}
