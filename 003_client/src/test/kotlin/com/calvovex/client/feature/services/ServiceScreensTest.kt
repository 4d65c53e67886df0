/*
 * Drives ServicesTab and ServiceDetailRouteScreen against a LiveGraph. The first test connects and
 * disconnects from the tab's connection card and reads the engine state directly. The second
 * proves that the menu's refresh reloads the service by counting the host's logged GET requests
 * for service 42803. showing matches substrings, so ids such as #42816 are found inside longer
 * labels. click presses the first clickable node whose text matches exactly.
 */
package com.calvovex.client.feature.services

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.calvovex.client.LiveGraph
import com.calvovex.client.Screen
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.feature.detail.ServiceDetailRouteScreen
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.conn_btn_connect
import com.calvovex.client.resources.conn_btn_disconnect
import com.calvovex.client.resources.conn_idle
import com.calvovex.client.resources.detail_more
import com.calvovex.client.resources.detail_refresh
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

@OptIn(ExperimentalTestApi::class)
class ServiceScreensTest {
    private fun text(r: StringResource) = runBlocking { getString(r) }

    private fun ComposeUiTest.showing(s: String) = onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun ComposeUiTest.click(s: String) = onAllNodes(hasText(s) and hasClickAction())[0].performClick()

    @Test
    fun theTabListsTheAccountsServicesAndItsButtonConnectsAndDisconnects() = runComposeUiTest {
        LiveGraph().use { g ->
            // The stand-in's demo account has 42816 (the first, on the connection card) and 42803.
            g.signIn("demo@example.test", "demo-pass-1", "246810")
            setContent { Screen(g.graph) { ServicesTab() } }
            // Both ids on screen means the list has loaded before any button is pressed.
            waitUntil(timeoutMillis = 10_000) { showing("#42816") && showing("#42803") }

            click(text(Res.string.conn_btn_connect))
            // Allows up to a minute, because the button turns to disconnect only after the engine
            // has connected.
            waitUntil(timeoutMillis = 60_000) { showing(text(Res.string.conn_btn_disconnect)) }
            val on = g.graph.connection.state.value
            // The cast fails the test unless the engine is Connected.
            assertEquals(ConnectTarget.Service("42816"), (on as EngineState.Connected).target)

            click(text(Res.string.conn_btn_disconnect))
            waitUntil(timeoutMillis = 10_000) { showing(text(Res.string.conn_idle)) }
            assertEquals(EngineState.Idle, g.graph.connection.state.value)
        }
    }

    @Test
    fun theDetailPageShowsTheServiceAndItsMenuRefreshReloadsIt() = runComposeUiTest {
        LiveGraph().use { g ->
            // The plain account's one service.
            g.signIn("plain@example.test", "plain-pass-1")
            setContent { Screen(g.graph) { ServiceDetailRouteScreen("42803") } }
            waitUntil(timeoutMillis = 10_000) { showing("优化线路") }
            // The exit address and the route of the stand-in's service.
            assertTrue(showing("127.0.0.1") && showing("50 Mbps"))
            // Counts the loads so far, so the wait below needs a new request, not just any
            // request.
            val loads = g.host.requests.count { it == "GET /services/42803" }

            // Refresh sits behind the more menu, so the menu is opened first.
            click(text(Res.string.detail_more))
            click(text(Res.string.detail_refresh))
            waitUntil(timeoutMillis = 10_000) { g.host.requests.count { it == "GET /services/42803" } > loads }
        }
    }
}
