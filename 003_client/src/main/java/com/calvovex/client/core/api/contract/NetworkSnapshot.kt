/*
 * Holds one network's state for serialization: an id and a type are always required, and every
 * other field defaults to null, so it may be left out when decoding.
 */
package com.calvovex.client.core.api.contract

import com.calvovex.client.diagnostics.model.DnsCheck
import kotlinx.serialization.Serializable

/**
 * The type and the cellular generation go through their own named serializers instead of generated
 * ones.
 */
@Serializable
data class NetworkSnapshot(
    val id: String,
    @Serializable(with = NetworkTypeSerializer::class)
    val type: NetworkType,
    @Serializable(with = CellularGenerationSerializer::class)
    val cellularGeneration: CellularGeneration? = null,
    val roaming: Boolean? = null,
    val metered: Boolean? = null,
    val carrier: Carrier? = null,
    val signal: SignalStrength? = null,
    val hasIpv6: Boolean? = null,
    val ipv6Ok: Boolean? = null,
    val dnsServers: List<String>? = null,
    val dnsCheck: List<DnsCheck>? = null,
)
