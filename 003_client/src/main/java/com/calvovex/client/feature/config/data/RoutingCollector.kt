package com.calvovex.client.feature.config.data

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.RoutingMode

import kotlinx.coroutines.flow.FlowCollector

// Once loading is done, Subscription routing for a selection without rules falls back to Smart.
internal class RoutingCollector(val repository: ConfigRepository) : FlowCollector<Pair<ConnectTarget?, RoutingMode>> {
    override suspend fun emit(value: Pair<ConnectTarget?, RoutingMode>) {
        val (sel, mode) = value
        // The loaded check keeps a null rules result from forcing Smart before data arrives; other
        // routing modes are never changed here.
        if (mode == RoutingMode.Subscription && repository._loaded.value && repository.rulesFor(sel) == null) {
            repository.graph.settings.setRouting(RoutingMode.Smart)
        }
    }
}
