/*
 * Measures latency for one manually entered node on a background job, clears the caller's testing
 * flag, then shows the result in a snackbar.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_test_ok
import com.calvovex.client.resources.config_test_timeout

/** 节点测试：在后台测量延迟，结束后提示结果。 */
internal suspend fun testManualRoute(
    repo: ConfigRepository,
    nav: AppNav,
    res: Texts,
    graph: AppGraph,
    node: ProxyNode,
    testing: MutableState<Boolean>,
) {
    val ms = repo.startInBackground {
        // probeHop turns the single node into a one-element hop list for the engine.
        graph.engine.measureLatency(listOf(probeHop(node)))
    }.await()
    testing.value = false
    // A null result is reported as a timeout; otherwise the value fills the success message.
    nav.snack(if (ms != null) res.getString(Res.string.config_test_ok, ms) else res.getString(Res.string.config_test_timeout))
}
