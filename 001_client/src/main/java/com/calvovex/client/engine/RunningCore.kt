package com.calvovex.client.engine

import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.runner.CoreLogBuffer

/** A running core with its local access, Clash client, log and outbound tags. */
class RunningCore internal constructor(
    val subject: String,
    val serviceId: Long?,
    internal val hops: List<HopSpec>?,
    internal val local: LocalAccess,
    internal val clash: ClashClient,
    internal val log: CoreLogBuffer,
    internal val tags: Set<String>,
    internal val inUseTag: String?,
)
