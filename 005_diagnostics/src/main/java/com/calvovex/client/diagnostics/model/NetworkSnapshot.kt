/*
 * Holds one network's readings as a kotlinx-serializable record; only id and type are required, so
 * input may omit the other fields.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Null marks an unreported value, and the lists default to empty.
 */
@Serializable
data class NetworkSnapshot(
    val id: String,
    val type: String,
    val cellularGeneration: String?    = null,
    val roaming: Boolean?              = null,
    val metered: Boolean?             = null,
    val carrier: Carrier?             = null,
    val signal: Signal?               = null,
    val hasIpv6: Boolean?             = null,
    val ipv6Ok: Boolean?              = null,
    val dnsServers: List<String>      = emptyList(),
    val dnsCheck: List<DnsCheck>      = emptyList(),
)
