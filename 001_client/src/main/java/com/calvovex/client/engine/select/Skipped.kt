/*
 * Records a candidate passed over this round and turns it into an attempt report marked skipped,
 * so skipped ones sit beside real tries.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.AttemptResult
import com.calvovex.client.engine.profile.ProfileEntry
import com.calvovex.client.engine.profile.ProfileTransport

/**
 * 这一轮压根没去试它,为什么。entry 用来给 report 找 entry_id。
 */
data class Skipped(
    val entry: ProfileEntry?,
    val address: String?,
    val family: IpFamily,
    val transport: ProfileTransport,
    val reason: SkipReason,
) {
    /**
     * A null entry gives a null entry id, a null address becomes empty, and a blank transport kind
     * becomes null.
     */
    fun report(): AttemptReport =
        AttemptReport(
            entryId = entry?.id,
            address = address ?: "",
            port = transport.serverPort,
            transportId = transport.id,
            kind = transport.kind.ifBlank { null },
            network = transport.network,
            ipFamily = family.wire,
            result = AttemptResult.SKIPPED.wire,
        )
}
