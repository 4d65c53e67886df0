/*
 * Builds the app's whole composable tree from an AppGraph: a theme, composition locals, and a root
 * Box whose content depends on two flows. A forced update shows only the gate. Otherwise a loading
 * session shows nothing, a signed-out session shows the pre-login NavHost, and any other session
 * shows the signed-in NavHost. Optional-update UI and a single SnackbarHost are layered above
 * whichever surface is active. Notification opens arrive through graph.openTarget: UpdateLayer
 * handles the update-page target and FollowNotifications handles the rest, and each resets the
 * flow to null once it has acted. In the signed-in shell the nav controller is wrapped in an
 * AppNav facade that both the tabs and the pushed screens use.
 */
package com.calvovex.client.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.AppGraph
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.DemoRoute
import com.calvovex.client.core.nav.DevicesRoute
import com.calvovex.client.core.nav.DocRoute
import com.calvovex.client.core.nav.ExportRoute
import com.calvovex.client.core.nav.LicenseRoute
import com.calvovex.client.core.nav.LicensesRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.LoginRoute
import com.calvovex.client.core.nav.MainRoute
import com.calvovex.client.core.nav.NoticesRoute
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.nav.ServiceDetailRoute
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
import com.calvovex.client.core.nav.TwoFactorRoute
import com.calvovex.client.core.notify.NotifyTarget
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.ui.components.AppBackHandler
import com.calvovex.client.core.ui.components.BottomNav
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.ui.components.navigationBarHeight
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmDims
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.core.update.UpdateKind
import com.calvovex.client.core.update.UpdateRules
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.feature.auth.LoginRouteScreen
import com.calvovex.client.feature.auth.TwoFactorRouteScreen
import com.calvovex.client.feature.config.ConfigTabRoot
import com.calvovex.client.feature.config.configGraph
import com.calvovex.client.feature.me.DocRouteScreen
import com.calvovex.client.feature.me.MeTab
import com.calvovex.client.feature.services.ServicesTab
import com.calvovex.client.feature.tickets.TicketsTab
import com.calvovex.client.feature.update.UpdateGate
import com.calvovex.client.feature.update.UpdatePrompt
import com.calvovex.client.feature.update.UpdateRoute
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.tab_config
import com.calvovex.client.resources.tab_me
import com.calvovex.client.resources.tab_services
import com.calvovex.client.resources.tab_tickets
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarData
import androidx.navigation.NavBackStackEntry
import com.calvovex.client.core.ui.components.NmSnackbar
import com.calvovex.client.feature.check.CheckRouteScreen
import com.calvovex.client.feature.demo.DemoRouteScreen
import com.calvovex.client.feature.detail.ServiceDetailRouteScreen
import com.calvovex.client.feature.export.ExportRouteScreen
import com.calvovex.client.feature.me.DevicesRouteScreen
import com.calvovex.client.feature.me.LicenseTextRouteScreen
import com.calvovex.client.feature.me.LicensesRouteScreen
import com.calvovex.client.feature.notices.NoticesRouteScreen
import com.calvovex.client.feature.report.ReportRouteScreen
import com.calvovex.client.feature.tickets.TicketNewRouteScreen
import com.calvovex.client.feature.tickets.TicketThreadRouteScreen
import org.jetbrains.compose.resources.stringResource

/** Main bottom-nav height, to dock snackbars above it. */
val NmBottomNavHeight = NmDims.navHeight

/**
 * Top-level shell: a forced update replaces everything; otherwise the
 * pre-login stack (Login/2FA) until signed in, then the signed-in app.
 */
@Composable
fun AppRoot(graph: AppGraph) {
    // Appearance is read outside the theme, so a change in settings recomposes the whole tree
    // under the new theme.
    val appearance by graph.settings.appearance.collectAsStateWithLifecycle()
    CalvoVexTheme(appearance) {
        // The graph and the host kind are available to the whole tree.
        CompositionLocalProvider(
            LocalAppGraph provides graph,
            LocalHostKind provides graph.host.kind,
        ) {
            // Both flows are collected with the lifecycle, so collection pauses while the host
            // lifecycle is below STARTED.
            val session by graph.session.state.collectAsStateWithLifecycle()
            val mustUpdate by graph.mustUpdate.collectAsStateWithLifecycle()
            // Extra bottom offset for snackbars.
            val lift = graph.snackbarOffset
            // Box children draw in declaration order, so the update layer and the snackbar host
            // always sit on top of the gate chosen above them.
            Box(
                Modifier.fillMaxSize().background(Nm.colors.paper),
                contentAlignment = Alignment.TopStart,
            ) {
                // A forced update gates everything behind it, login included.
                val info = mustUpdate
                // A local copy is needed because a delegated property cannot be smart-cast; info
                // is non-null inside this branch.
                if (info != null) {
                    UpdateGate(info)
                } else when (session) {
                    is SessionState.Loading -> {}
                    is SessionState.SignedOut -> PreLoginGate()
                    else -> MainGate(graph)
                }
                // The optional-update layer is left out while a forced update is pending or the
                // session is still unknown. This means the update-page notification is only
                // consumed once the app is past loading.
                if (mustUpdate == null && session !is SessionState.Loading) {
                    UpdateLayer(graph)
                }
                // Platform-specific effects of the host.
                graph.host.Effects()
                // Bottom padding is lift.value plus the system navigation-bar height. For example,
                // an offset equal to NmBottomNavHeight lifts snackbars clear of the tab bar.
                SnackbarHost(
                    hostState = graph.snackbar,
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(bottom = lift.value + navigationBarHeight()),
                    snackbar = snackbarLambda,
                )
            }
        }
    }
}

/**
 * Optional-update surfaces: the [UpdateRoute] page and the new-version
 * prompt. Shown whether signed in or not.
 */
@Composable
private fun UpdateLayer(graph: AppGraph) {
    // open is the page flag, prompt is a pending prompt, update is the latest known update, and
    // target is the pending notification target.
    val open by graph.updatePageOpen.collectAsStateWithLifecycle()
    val prompt by graph.updates.prompt.collectAsStateWithLifecycle()
    val update by graph.updates.update.collectAsStateWithLifecycle()
    val target by graph.openTarget.collectAsStateWithLifecycle()
    // Open the update page when a notification asks for it.
    LaunchedEffect(target) {
        // Resetting to null before opening lets a later identical request change the value again
        // and relaunch this keyed effect.
        if (target == NotifyTarget.UpdatePage) {
            graph.openTarget.value = null
            graph.openUpdatePage()
        }
    }
    // u keeps the update only when UpdateRules classifies it as Optional against the installed
    // build. Any other kind yields null, so the page stays hidden even when open is true.
    val u = update?.takeIf {
        UpdateRules.kind(it, graph.updates.installedBuild) ==
            UpdateKind.Optional
    }
    // The page needs both the open flag and an optional update. Back only clears the flag and
    // leaves the update data untouched.
    if (open && u != null) {
        UpdateRoute(
            graph = graph,
            info = graph.updateInfo(u, forced = false),
            forced = false,
            onBack = { graph.updatePageOpen.value = false },
        )
    }
    prompt?.let { p ->
        // The prompt is shown only while the update page is closed; "update"
        // goes through that page.
        if (!open) {
            // Both buttons mark the prompt handled first. onUpdate then opens the page with this
            // prompt's update p.
            UpdatePrompt(
                update = p,
                onUpdate = { graph.updates.promptHandled(); graph.openUpdatePage(p) },
                onLater = { graph.updates.promptHandled() },
            )
        }
    }
}

// ── Transitions ─────────────────────────────────────────────────────────
//
// Pushes slide in from the start with a fade while the route below fades out;
// pops fade the route below back in and slide the top route out to the end.
private fun <T> enterSlide(): AnimatedContentTransitionScope<T>.() -> EnterTransition =
    { slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(220)) + fadeIn(tween(120)) }
/**
 * Slides take 220 ms and fades 120 ms, so the fading route is gone before the sliding one
 * finishes.
 */
private fun <T> exitSlide(): AnimatedContentTransitionScope<T>.() -> ExitTransition =
    { fadeOut(tween(120)) }
/**
 * The factories are generic so the same builders can be passed to both NavHosts, which instantiate
 * T with their back-stack entry type.
 */
private fun <T> popEnter(): AnimatedContentTransitionScope<T>.() -> EnterTransition =
    { fadeIn(tween(120)) }
private fun <T> popExit(): AnimatedContentTransitionScope<T>.() -> ExitTransition =
    { slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(220)) + fadeOut(tween(120)) }

// ── Pre-login stack (Login / TwoFactor) ─────────────────────────────────
@Composable
private fun PreLoginGate() {
    // This gate has its own controller. When the session leaves SignedOut and the gate leaves
    // composition, its Login/2FA back stack is dropped with it.
    val graph = LocalAppGraph.current
    val nav = rememberNavController()
    val uri = LocalUriHandler.current
    // Nothing here navigates to the signed-in app; AppRoot swaps in MainGate when the session
    // state changes.
    NavHost(
        navController = nav,
        startDestination = LoginRoute,
        enterTransition = enterSlide(),
        exitTransition = exitSlide(),
        popEnterTransition = popEnter(),
        popExitTransition = popExit(),
    ) {
        composable<LoginRoute> {
            // onTotpRequired pushes a TwoFactorRoute that carries the challenge and email. A
            // failed openUri is swallowed by runCatching.
            LoginRouteScreen(
                onTotpRequired = { challenge, email ->
                    nav.navigate(TwoFactorRoute(challenge, email))
                },
                // Opens the site page in the browser; failures are ignored.
                onOpenSite = { path ->
                    runCatching { uri.openUri(graph.siteLink(path)) }
                },
            )
        }
        // toRoute rebuilds the typed route from the entry's arguments, so challenge and email
        // survive recreation of the entry.
        composable<TwoFactorRoute> { entry ->
            val r = entry.toRoute<TwoFactorRoute>()
            // Back pops to Login.
            TwoFactorRouteScreen(challenge = r.challenge, email = r.email) {
                nav.popBackStack()
            }
        }
    }
}

// ── Authenticated stack (bottom nav + pushed destinations) ──────────────
/**
 * Signed-in shell: asks for the notification permission once, follows
 * notification opens, and hosts the [NavHost] under an [AppNav] facade
 * published via [LocalAppNav].
 */
@Composable
private fun MainGate(graph: AppGraph) {
    // The controller and scope are remembered in composition. The AppNav facade is rebuilt only if
    // the controller instance changes, so tabs and screens share one facade.
    val controller = rememberNavController()
    val scope = rememberCoroutineScope()
    val nav = remember(controller) {
        AppNav(
            controller = controller,
            snackbar = graph.snackbar,
            scope = scope,
            snackbarOffset = graph.snackbarOffset,
        )
    }
    // Both helpers start their effects alongside the NavHost, so the permission request and any
    // pending notification target are handled on entering the signed-in app.
    AskNotificationsOnce(graph)
    FollowNotifications(graph, nav)
    CompositionLocalProvider(LocalAppNav provides nav) {
        NavHost(
            navController = controller,
            startDestination = MainRoute,
            enterTransition = enterSlide(),
            exitTransition = exitSlide(),
            popEnterTransition = popEnter(),
            popExitTransition = popExit(),
        ) {
            // All four tabs live inside the single MainRoute destination, so switching tabs never
            // pushes onto the back stack.
            composable<MainRoute> { MainTabs(nav) }
            mainDestinations(nav)
            configGraph(nav)
        }
    }
}

/**
 * Follows notification-open signals: turns `graph.openTarget` into navigation,
 * and publishes the screen currently shown to `graph.screen`.
 */
@Composable
private fun FollowNotifications(graph: AppGraph, nav: AppNav) {
    val target by graph.openTarget.collectAsStateWithLifecycle()
    LaunchedEffect(target) {
        // A null target exits at once. That makes the null written below a no-op relaunch rather
        // than a loop.
        when (val t = target ?: return@LaunchedEffect) {
            // Returning here skips the reset below, leaving the target set for UpdateLayer to
            // consume.
            NotifyTarget.UpdatePage -> return@LaunchedEffect // handled by UpdateLayer
            NotifyTarget.Notices -> nav.navigate(NoticesRoute)
            NotifyTarget.TicketList -> nav.switchTab(MainTab.Tickets)
            is NotifyTarget.Service -> nav.navigate(ServiceDetailRoute(t.serviceId.toString()))
            is NotifyTarget.Ticket -> nav.navigate(TicketRoute(t.ticketId.toString()))
        }
        // The target is reset only after the navigate or switchTab call, so each signal is acted
        // on once.
        graph.openTarget.value = null
    }
    val entry by nav.controller.currentBackStackEntryAsState()
    val tab by nav.tab
    val dest = entry?.destination
    // This set describes what the user is looking at. For example, TicketRoute("42") gives
    // {Ticket(42)}, while an id that is not numeric gives an empty set because toLongOrNull fails.
    val showing: Set<NotifyTarget> = when {
        dest == null -> emptySet()
        dest.hasRoute<TicketRoute>() ->
            setOfNotNull(entry?.toRoute<TicketRoute>()?.ticketId?.toLongOrNull()?.let { NotifyTarget.Ticket(it) })
        dest.hasRoute<ServiceDetailRoute>() ->
            setOfNotNull(entry?.toRoute<ServiceDetailRoute>()?.serviceId?.toLongOrNull()?.let { NotifyTarget.Service(it) })
        dest.hasRoute<NoticesRoute>() -> setOf(NotifyTarget.Notices)
        // The route stays MainRoute across tab switches, so the tab decides.
        dest.hasRoute<MainRoute>() && tab == MainTab.Tickets ->
            setOf(NotifyTarget.TicketList)
        else -> emptySet()
    }
    // Keyed on showing: each change disposes the old effect, which writes an empty set, then
    // publishes the new set. Leaving the signed-in shell also clears it.
    DisposableEffect(showing) {
        graph.screen.setCurrent(showing)
        onDispose { graph.screen.setCurrent(emptySet()) }
    }
}

/** Pushed destinations on the signed-in NavHost. */
private fun NavGraphBuilder.mainDestinations(nav: AppNav) {
    // Each destination reuses a top-level lambda value, so every registration gets the same
    // function instance.
    composable<ServiceDetailRoute>(content = serviceDetailLambda)
    composable<ExportRoute>(content = exportLambda)
    composable<CheckRoute>(content = checkLambda)
    composable<ReportRoute>(content = reportLambda)
    composable<TicketNewRoute>(content = ticketNewLambda)
    composable<TicketRoute>(content = ticketThreadLambda)
    composable<DevicesRoute>(content = devicesLambda)
    composable<NoticesRoute>(content = noticesLambda)
    // Document pages; back pops through the facade.
    composable<DocRoute> { e ->
        val doc = e.toRoute<DocRoute>().doc
        // DocRoute is written inline because its back action needs the nav facade captured here.
        DocRouteScreen(doc) { nav.back() }
    }
    composable<LicensesRoute>(content = licensesLambda)
    composable<LicenseRoute>(content = licenseTextLambda)
    composable<DemoRoute>(content = demoLambda)
}

@Composable
private fun MainTabs(nav: AppNav) {
    val graph = LocalAppGraph.current
    val tab by nav.tab
    // The saveable holder keys each tab's saved state by tab.name, so scroll positions and fields
    // survive switching away and back.
    val holder = rememberSaveableStateHolder()
    val tickets by graph.tickets.tickets.collectAsStateWithLifecycle()
    val updateDot by graph.updates.dot.collectAsStateWithLifecycle()
    // Labels are resolved from resources on each composition and passed to BottomNav by tab.
    val labels = mapOf(
        MainTab.Services to stringResource(Res.string.tab_services),
        MainTab.Config to stringResource(Res.string.tab_config),
        MainTab.Tickets to stringResource(Res.string.tab_tickets),
        MainTab.Me to stringResource(Res.string.tab_me),
    )
    // System Back on a non-home tab returns to the home tab.
    AppBackHandler(enabled = tab != MainTab.Services) {
        // Back on any other tab goes to Services. When Services is already shown the handler is
        // disabled and Back falls through to the NavHost.
        nav.switchTab(MainTab.Services)
    }
    Column(
        Modifier.fillMaxSize().background(Nm.colors.paper),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the tab content all the height left after the bottom nav.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            holder.SaveableStateProvider(tab.name) {
                when (tab) {
                    MainTab.Services -> ServicesTab()
                    MainTab.Config -> ConfigTabRoot(nav)
                    MainTab.Tickets -> TicketsTab()
                    MainTab.Me -> MeTab()
                }
            }
        }
        BottomNav(
            tab = tab,
            labels = labels,
            onSelect = { nav.switchTab(it) },
            // Tickets: any unread ticket; Me: an available update.
            badges = buildSet {
                // A null ticket list counts as empty, so no badge is shown until tickets load. Any
                // single unread ticket is enough to badge the tab.
                if (tickets.orEmpty().any { it.unread }) add(MainTab.Tickets)
                // Each badge is decided independently, so the set can hold zero, one or both tabs.
                if (updateDot) add(MainTab.Me)
            },
        )
    }
    // Tab-screen snackbars dock above the bottom nav.
    SnackbarLift(NmBottomNavHeight)
}

/**
 * Asks for the OS notification permission once. The flag is set after the
 * request whatever the answer, so the prompt is not shown again.
 */
@Composable
private fun AskNotificationsOnce(graph: AppGraph) {
    // This keyed-on-Unit effect runs once each time MainGate enters composition. The persisted
    // flag stops repeat requests across later sign-ins.
    LaunchedEffect(Unit) {
        if (graph.settings.notificationsAsked) return@LaunchedEffect
        val notifier = graph.host.notifier
        notifier.requestPermission()
        graph.settings.markNotificationsAsked()
    }
}

/**
 * The snackbar body is a top-level value, so SnackbarHost receives the same lambda on every
 * recomposition.
 */
internal val snackbarLambda: @Composable (SnackbarData) -> Unit = { data -> NmSnackbar(data) }
internal val serviceDetailLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> ServiceDetailRouteScreen(entry.toRoute<ServiceDetailRoute>().serviceId) }
internal val exportLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> ExportRouteScreen(entry.toRoute<ExportRoute>().serviceId) }
internal val checkLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> val r = entry.toRoute<CheckRoute>(); CheckRouteScreen(r.serviceId, r.report) }
internal val reportLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> ReportRouteScreen(entry.toRoute<ReportRoute>().reportId) }
internal val ticketNewLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> TicketNewRouteScreen(entry.toRoute<TicketNewRoute>()) }
internal val ticketThreadLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> TicketThreadRouteScreen(entry.toRoute<TicketRoute>().ticketId) }
internal val devicesLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ -> DevicesRouteScreen() }
internal val noticesLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ -> NoticesRouteScreen() }
internal val licensesLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ -> LicensesRouteScreen() }
internal val licenseTextLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> LicenseTextRouteScreen(entry.toRoute<LicenseRoute>().id) }
internal val demoLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ -> DemoRouteScreen() }
