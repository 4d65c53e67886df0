package com.calvovex.client.feature.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.ExportRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.util.rememberCopy
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_ip_copied
import org.jetbrains.compose.resources.stringResource

// Loads a service's details, tracks its connection state and builds the actions the detail screen calls.
@Composable
fun ServiceDetailRouteScreen(serviceId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val linkHandler = LocalUriHandler.current
    val copy = rememberCopy()

    var detail by remember { mutableStateOf<ServiceDetail?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    val engineState by graph.connection.state.collectAsStateWithLifecycle()
    val copiedMessage = stringResource(Res.string.detail_ip_copied)

    // Reruns whenever serviceId or reload changes, so refresh() refetches by bumping reload (0 to
    // 1 to 2). Only ApiException is caught; on failure the last loaded detail stays shown beside
    // the error.
    LaunchedEffect(serviceId, reload) {
        try { detail = graph.api.service(serviceId.toLong()); error = null } catch (e: ApiException) { error = e.message }
    }

    // Only a connection to this service counts as connecting or connected here.
    val target = ConnectTarget.Service(serviceId)
    // States other than Connected or Connecting show as Idle.
    val conn = when (val st = engineState) {
        is EngineState.Connected -> if (st.target == target) DetailConn.Connected else DetailConn.Idle
        is EngineState.Connecting -> if (st.target == target) DetailConn.Connecting else DetailConn.Idle
        else -> DetailConn.Idle
    }

    // Built once per serviceId, so later recompositions reuse this object. refresh() still
    // triggers a reload because it writes the reload state through its delegate.
    val actions = remember(serviceId) {
        object : DetailActions {
            override fun back() = nav.back()
            override fun copyIp(ip: String) { copy(ip, false); nav.snack(copiedMessage) }
            override fun connect() { graph.connection.connect(target); nav.switchTab(MainTab.Services) }
            override fun disconnect() = graph.connection.disconnect()
            override fun export() = nav.navigate(ExportRoute(serviceId))
            override fun check() = nav.navigate(CheckRoute(serviceId))
            override fun ticket() = nav.navigate(TicketNewRoute(serviceId))
            override fun addRelay() {
                // When no route is returned, the tap does nothing.
                val route = graph.configFeature.newChainRoute(serviceId) ?: return
                nav.navigate(route)
            }
            /**
             * A null url falls back to the "website" site link, and any failure to open the link
             * is swallowed.
             */
            override fun openWeb(url: String?) { runCatching { linkHandler.openUri(url ?: graph.siteLink("website")) } }
            override fun refresh() { reload = reload + 1 }
        }
    }

    ServiceDetailScreen(detail = detail, error = error, conn = conn, actions = actions)
}
