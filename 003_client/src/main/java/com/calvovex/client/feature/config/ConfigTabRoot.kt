/*
 * Provides the config tab's root composable and registers the config feature's navigation
 * destinations. The root sets the system bar icons, then draws ConfigTab. configGraph binds each
 * typed route class to its screen, rebuilding the route's arguments from the back stack entry and
 * passing them on.
 */
package com.calvovex.client.feature.config

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.ui.components.SystemBarIcons
import com.calvovex.client.feature.config.ui.ChainEditRouteScreen
import com.calvovex.client.feature.config.ui.ConfigCheckRouteScreen
import com.calvovex.client.feature.config.ui.ConfigTab
import com.calvovex.client.feature.config.ui.ImportPreviewRouteScreen
import com.calvovex.client.feature.config.ui.ManualRouteScreen
import com.calvovex.client.feature.config.ui.PasteRouteScreen
import com.calvovex.client.feature.config.ui.QrScanRouteScreen
import com.calvovex.client.feature.config.ui.RoutingRouteScreen
import com.calvovex.client.feature.config.ui.SubDetailRouteScreen
import com.calvovex.client.feature.config.ui.SubFormRouteScreen

@Composable
fun ConfigTabRoot(
    nav: AppNav,
    modifier: Modifier = Modifier.Companion,
) {
    // Asks for light system bar icons before the tab content is composed.
    SystemBarIcons(lightIcons = true)
    ConfigTab(modifier = modifier)
}

fun NavGraphBuilder.configGraph(nav: AppNav) {
    // Each composable<T> registers a destination keyed by the route type. toRoute decodes that
    // type back from the entry's stored arguments.
    composable<ImportPreviewRoute> { e ->
        ImportPreviewRouteScreen(e.toRoute<ImportPreviewRoute>().token)
    }
    composable<PasteRoute> { PasteRouteScreen() }
    composable<QrScanRoute> { QrScanRouteScreen() }
    // Both fields are passed positionally, so their order must match SubFormRouteScreen's
    // parameters.
    composable<SubFormRoute> { e ->
        val r = e.toRoute<SubFormRoute>()
        SubFormRouteScreen(r.subId, r.url)
    }
    composable<SubDetailRoute> { e ->
        SubDetailRouteScreen(e.toRoute<SubDetailRoute>().subId)
    }
    composable<ManualRoute> { e -> ManualRouteScreen(e.toRoute<ManualRoute>().nodeId) }
    composable<ConfigCheckRoute> { e ->
        val r = e.toRoute<ConfigCheckRoute>()
        ConfigCheckRouteScreen(r.nodeId, r.chainId)
    }
    composable<ConfigRoutingRoute> { RoutingRouteScreen() }
    // chainId and exitServiceId are passed in the order ChainEditRouteScreen declares them.
    composable<ChainEditRoute> { e ->
        val r = e.toRoute<ChainEditRoute>()
        ChainEditRouteScreen(r.chainId, r.exitServiceId)
    }
}
