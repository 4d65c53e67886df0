package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile

/**
 * Input for starting a session.
 */
data class ConnectRequest(
    val target: ConnectTarget,
    val profile: ServiceProfile? = null,
    val service: ServiceDetail? = null,
    val resolved: ResolvedTarget? = null,
    val routing: RoutingMode = RoutingMode.Smart,
    val recheck: (suspend () -> ServiceDetail?)? = null,
    val why: ConnectWhy = ConnectWhy.User,
    /** "cached" only when the site could not be reached and the saved copy was used. */
    val profileSource: String = "fresh",
)
