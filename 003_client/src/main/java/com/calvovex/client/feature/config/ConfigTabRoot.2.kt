package com.calvovex.client.feature.config

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.calvovex.client.AppGraph
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.ui.components.SystemBarIcons
import com.calvovex.client.feature.config.ui.ConfigTab

/**
 * Must run before ConfigHolder.repo is read, or that getter throws.
 */
fun installConfigFeature(graph: AppGraph) {
    // The repository comes first so the feature shares the one instance ConfigHolder keeps.
    val repo = ConfigHolder.install(graph)
    graph.configFeature = ConfigFeatureImpl(graph, repo)
}

@Composable
fun ConfigTabRoot(
    nav: AppNav,
    modifier: Modifier = Modifier.Companion,
) {
    // Requests light system-bar icons while this tab is shown.
    SystemBarIcons(darkIcons = false)
    ConfigTab(modifier = modifier)
}

fun NavGraphBuilder.configGraph(nav: AppNav) {
    composable<ImportPreviewRoute> {
    }
    composable<PasteRoute> {
    }
    composable<QrScanRoute> {
    }
    composable<SubFormRoute> {
    }
    composable<SubDetailRoute> {
    }
    composable<ManualRoute> {
    }
    composable<ConfigCheckRoute> {
    }
    composable<ConfigRoutingRoute> {
    }
    composable<ChainEditRoute> {
    }
}
