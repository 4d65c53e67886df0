package com.calvovex.client.engine

import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.importer.routing.RoutingMode

/**
 * Everything the UI needs while connected, in one immutable value.
 * Unknown values ([configVersion], [latencyMs]) are `null` rather than
 * sentinel strings; [hopLatencies] is empty when unavailable.
 *
 * [routing] is optional and defaults to null.
 */
data class ConnectedInfo(
    /** Resolved subject name shown in the header. */
    val subject: String,
    // Optional fields, null when not known.
    val serviceId: Long? = null,
    val configVersion: Int? = null,
    val inUse: Candidate? = null,
    val transportIndex: Int? = null,
    val exitIp: String? = null,
    val exitVerified: Boolean = false, // false = not verified
    val latencyMs: Long? = null,
    /** Per-relay connect latency in hop order; empty = unavailable. */
    val hopLatencies: List<Long?> = emptyList(),
    /** Routing mode of the connection. */
    val mode: RoutingMode,
    /** Applied routing state; null when none has been observed. */
    val routing: com.calvovex.client.engine.config.RoutingApplied? = null,
    /** Epoch-millis connect time. */
    val since: Long,
    val proxy: ProxyEndpoint,
)
