package com.calvovex.client.engine.select

import com.calvovex.client.engine.InUseReport
import com.calvovex.client.engine.profile.ProfileEntry
import com.calvovex.client.engine.profile.ProfileTransport

/** One concrete combination: which config, over which transport, to which address. */
data class Candidate(
    val entry: ProfileEntry,
    val address: String,
    val family: IpFamily,
    val transport: ProfileTransport,
    /** The core's outbound tag. */
    val tag: String,
) {
    /**
     * Computed on every access from entry and transport; nothing is cached here.
     */
    val entryId: String get() = entry.id
    val transportId: String get() = transport.id
    val network: String get() = transport.network
    val port: Int get() = transport.serverPort

    /** Key identifying this exact combination. */
    val combo: Combo get() = Combo(entry.id, transport.id, address)

    /** In-use report for this candidate. */
    fun inUse(): InUseReport = InUseReport(entry.id, address, port, transport.id)

    /**
     * Prints only the outbound tag, not the entry, address or transport.
     */
    override fun toString(): String = tag
}
