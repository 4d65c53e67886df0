package com.calvovex.client.core.model

import com.calvovex.client.core.api.contract.Profile
import kotlinx.serialization.Serializable

/**
 * One user-visible CalvoVex service.
 *
 * A single service may contain multiple transports, each with its own entries.
 */
@Serializable
data class ServiceProfile(
    val serviceId: String,
    val version: Int,
    val updatedAt: String,
    val expectedExitIp: String,
    val transports: List<Transport>,

    /** Summary of the latest profile change, if any. */
    val lastChange: String? = null,
    val oldValidUntil: String? = null,

    /** The API [Profile] this was mapped from. */
    val dto: Profile? = null,

    /** HTTP ETag from the `profile` response, when available. */
    val etag: String? = null,
) {
    /**
     * Flat entry list across all transports, de-duplicated by server host.
     */
    val entries: List<Entry>
        get() = transports.flatMap { it.entries }.distinctBy { it.host }

    /** The entry whose host or any egress address is [address], or null. */
    fun entryOf(address: String?): Entry? {
        if (address == null) return null
        // Each access rebuilds the de-duplicated list, and the first match wins, so an address
        // shared by several entries resolves to the earliest one in transport order.
        return entries.firstOrNull { it.host == address || address in it.ipv4 || address in it.ipv6 }
    }

    /** Label for the entry currently serving [address], for compact UI status. */
    fun entryLabel(address: String?): String? =
        entryOf(address)?.label?.takeIf { it.isNotEmpty() }

    /**
     * Newer by version; the same version is newer only when this profile has
     * an etag that differs from [otherEtag]. A missing [otherVersion] always
     * counts as superseded.
     */
    fun supersedes(otherVersion: Int?, otherEtag: String?): Boolean {
        if (otherVersion == null || version > otherVersion) return true
        if (version < otherVersion) return false
        // At equal versions, a profile without an etag never supersedes.
        return etag != null && !sameEtag(etag, otherEtag)
    }

    /**
     * A null other always loses. At equal versions, differing dto selections also count as newer,
     * even when the etags match, but only if both profiles carry a dto.
     */
    fun supersedes(other: ServiceProfile?): Boolean =
        other == null ||
            supersedes(other.version, other.etag) ||
            (version == other.version && dto != null && other.dto != null && dto.selection != other.dto.selection)
}
