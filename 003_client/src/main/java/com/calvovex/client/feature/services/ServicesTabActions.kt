/*
 * Routes each services-tab action either to a navigation destination or to a graph component.
 * Refresh runs in the given coroutine scope. Two Compose states let the screen track the dismissed
 * relay tip and the account-switch confirmation.
 */
package com.calvovex.client.feature.services

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.NoticesRoute
import com.calvovex.client.core.nav.ServiceDetailRoute
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.ui.components.MainTab

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Records the failure timestamp for which the relay tip was dismissed.
 */
internal fun setTipDismissedAt(
    state: MutableState<Long>,
    failedAt: Long,
) {
    state.value = failedAt
}

internal fun setConfirmSwitch(
    state: MutableState<Boolean>,
    open: Boolean,
) {
    state.value = open
}

class ServicesTabActions(
    private val graph: AppGraph,
    private val nav: AppNav,
    private val scope: CoroutineScope,
    private val tipDismissedAt: MutableState<Long>,
    private val confirmSwitch: MutableState<Boolean>,
) : ServicesActions {
    override fun connect(target: ConnectTarget) =
        graph.connection.connect(target)

    override fun cancel() = graph.connection.cancel()

    override fun disconnect() = graph.connection.disconnect()

    /**
     * Service targets go straight to the check screen. Other targets ask the config feature for a
     * route, and a null route means no navigation.
     */
    override fun check(target: ConnectTarget) {
        if (target is ConnectTarget.Service) {
            nav.navigate(CheckRoute(target.serviceId))
        } else {
            graph.configFeature.checkRoute(target)?.let(nav::navigate)
        }
    }

    /**
     * Only service targets navigate, with the second argument set to true. Other targets do
     * nothing.
     */
    override fun checkAndReport(target: ConnectTarget) {
        (target as? ConnectTarget.Service)?.let {
            nav.navigate(CheckRoute(it.serviceId, true))
        }
    }

    override fun openService(id: String) = nav.navigate(ServiceDetailRoute(id))

    /**
     * Launched in the tab's scope, so the caller is not blocked and the refresh is cancelled with
     * that scope.
     */
    override fun refresh() {
        scope.launch { refreshServices(graph, nav) }
    }

    override fun openNotices() = nav.navigate(NoticesRoute)

    override fun swapTarget() = nav.switchTab(MainTab.Config)

    override fun applyPending() = graph.engine.applyPendingUpdate()

    override fun dismissUpdate() = graph.engine.dismissUpdateNotice()

    override fun openLineHistory(serviceId: String) = openService(serviceId)

    /**
     * The problem kind is always cannot_connect, and the service id may be null.
     */
    override fun newTicket(serviceId: String?) =
        nav.navigate(TicketNewRoute(serviceId, problem = "cannot_connect"))

    /**
     * The trailing let discards the result, so the override returns Unit whether or not a route
     * was found.
     */
    override fun addRelay(serviceId: String) =
        graph.configFeature.newChainRoute(serviceId)?.let(nav::navigate)
            .let {}

    /**
     * Stores the failure's time when the state is Failed and 0 otherwise. A failure at 42 stores
     * 42.
     */
    override fun dismissRelayTip() {
        val failed = graph.connection.state.value as? EngineState.Failed
        setTipDismissedAt(tipDismissedAt, failed?.at ?: 0L)
    }

    override fun openImport() = nav.openImport()

    /**
     * Only raises the confirmation flag. No account change happens here.
     */
    override fun switchAccount() = setConfirmSwitch(confirmSwitch, true)
}
