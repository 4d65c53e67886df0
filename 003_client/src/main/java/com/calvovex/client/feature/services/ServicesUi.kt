package com.calvovex.client.feature.services

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.engine.TrafficStats
import com.calvovex.client.core.model.ServiceSummary

/**
 * Every value the services screen paints: the service list with its
 * refresh/error state, the engine state with the selected and resolved
 * target, protocol, traffic stats and routing mode, plus the render clock
 * [now] and the remaining screen flags.
 */
data class ServicesUi(
    val services: List<ServiceSummary>?,
    val refreshing: Boolean = false,
    val loadError: String? = null,
    val state: EngineState = EngineState.Idle,
    val selected: ConnectTarget? = null,
    val resolved: ResolvedTarget? = null,
    val protocol: String? = null,
    val stats: TrafficStats? = null,
    val routing: RoutingMode = RoutingMode.Smart,
    val now: Long = 0L,
    val email: String? = null,
    val failureReported: Boolean? = null,
    val relayTipDismissed: Boolean = false,
    val activeNotices: Int = 0,
    /** Another on-device VPN is active. */
    val otherVpn: Boolean = false,
    val refreshButton: Boolean = false,
)
