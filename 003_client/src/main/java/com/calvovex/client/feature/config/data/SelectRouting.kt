package com.calvovex.client.feature.config.data

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.RoutingMode

// Pairs the selection with the routing mode; the node and subscription lists only re-trigger it.
internal val selectRouting: suspend (
    ConnectTarget?,
    RoutingMode,
    List<NodeRecord>,
    List<SubRecord>
) -> Pair<ConnectTarget?, RoutingMode> =
    { selected, graphRouting, _, _ ->
        selected to graphRouting
    }
