package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One country/ASN-targeted selection rule. Every non-empty condition must match. */
@Serializable
data class SelectionRule(
    val countries: List<String> = emptyList(),
    val asns: List<Long> = emptyList(),
    @SerialName("transport_order") val transportOrder: List<String> = emptyList(),
    @SerialName("entry_order") val entryOrder: List<String> = emptyList(),
    @SerialName("disabled_transports") val disabledTransports: List<String> = emptyList(),
    @SerialName("disabled_entries") val disabledEntries: List<String> = emptyList(),
    val note: String? = null
) {
    /** True when this rule applies to a client in [country]/[asn]. A rule with
     *  no conditions matches everything. */
    fun matches(country: String?, asn: Long?): Boolean {
        if (countries.isNotEmpty()) {
            // A client whose country is unknown never matches a rule that lists countries.
            if (country == null) return false
            // Countries compare case-insensitively, so "us" matches "US".
            if (countries.none { it.equals(country, ignoreCase = true) }) return false
        }
        if (asns.isNotEmpty()) {
            // ASNs must match exactly, and an unknown ASN fails the same way.
            if (asn == null || asn !in asns) return false
        }
        return true
    }
}
