/*
 * Matches a remembered combo by entry, transport and address; builds service keys.
 */
package com.calvovex.client.engine.select

fun RememberedCombo.matches(c: Candidate): Boolean =
    entryId == c.entryId && transportId == c.transportId && address == c.address

/** 业务线路 id 对应的 key。 */
fun serviceKey(serviceId: Long): String = "service-$serviceId"
