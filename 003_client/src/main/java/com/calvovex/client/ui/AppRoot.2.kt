package com.calvovex.client.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.ExportRoute
import com.calvovex.client.core.nav.LicenseRoute
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.nav.ServiceDetailRoute
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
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

import androidx.compose.material3.SnackbarData

/**
 * As top-level values, these lambdas are created once, and the same instance is handed out
 * wherever they are used.
 */
internal val snackbarLambda: @Composable (SnackbarData) -> Unit = { data -> NmSnackbar(data) }
/**
 * Each route lambda decodes the entry's arguments with toRoute, so its type parameter must match
 * the route type its destination is registered under. Otherwise the stored arguments are read
 * against the wrong serializer.
 */
internal val serviceDetailLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> ServiceDetailRouteScreen(entry.toRoute<ServiceDetailRoute>().serviceId) }
internal val exportLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> ExportRouteScreen(entry.toRoute<ExportRoute>().serviceId) }
/**
 * Decodes the route once and reads both fields from that single result.
 */
internal val checkLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> val r = entry.toRoute<CheckRoute>(); CheckRouteScreen(r.serviceId, r.report) }
internal val reportLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> ReportRouteScreen(entry.toRoute<ReportRoute>().reportId) }
/**
 * Passes the whole decoded route on, not one field, so the screen gets every argument it carries.
 */
internal val ticketNewLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> TicketNewRouteScreen(entry.toRoute<TicketNewRoute>()) }
internal val ticketThreadLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { entry -> TicketThreadRouteScreen(entry.toRoute<TicketRoute>().ticketId) }
/**
 * These screens take no route arguments, so the entry is ignored.
 */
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
