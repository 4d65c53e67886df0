/*
 * Signs in the demo account, shows CheckRouteScreen for service 42816, and follows a finished
 * check into its report. The screen sits inside a NavHost that also knows ReportRoute. The report
 * is reached through LocalAppNav's controller, so both routes must be registered in the same
 * graph. After the upload the test reads the report number from the graph's reports store. It then
 * checks that the full report names the same service.
 */
package com.calvovex.client.feature.check

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.calvovex.client.LiveGraph
import com.calvovex.client.Screen
import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.report.ReportRouteScreen
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_group_matrix
import com.calvovex.client.resources.check_ok_title
import com.calvovex.client.resources.check_report
import com.calvovex.client.resources.report_state_uploaded
import com.calvovex.client.resources.report_title
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.jetbrains.compose.resources.StringResource

@OptIn(ExperimentalTestApi::class)
class CheckScreenTest {
    // The report opens by navigation, whose back stack moves lifecycles on Main's thread; here the
    // test thread runs the UI, so Main runs wherever it is called.
    @BeforeTest fun mainHere() = Dispatchers.setMain(Dispatchers.Unconfined)

    /**
     * Restores Main after each test so the Unconfined swap does not leak into other tests.
     */
    @AfterTest fun mainBack() = Dispatchers.resetMain()

    /**
     * Texts.getString returns the resource text without suspending.
     */
    private fun text(r: StringResource) = Texts.getString(r)

    private fun ComposeUiTest.showing(s: String) = onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aCheckShowsItsMatrixAndVerdictAndItsReportOpensWithTheUploadedNumber() = runComposeUiTest {
        LiveGraph().use { g ->
            g.signIn("demo@example.test", "demo-pass-1", "246810")
            setContent {
                Screen(g.graph) {
                    // Starting on the check route skips the services list; the service id is
                    // passed as a string.
                    NavHost(LocalAppNav.current.controller, startDestination = CheckRoute("42816")) {
                        composable<CheckRoute> { CheckRouteScreen(it.toRoute<CheckRoute>().serviceId) }
                        composable<ReportRoute> { ReportRouteScreen(it.toRoute<ReportRoute>().reportId) }
                    }
                }
            }
            // The check runs through the sing-box stand-in: the verdict replaces the running banner,
            // and the matrix lists the service's one entry with its line in use.
            waitUntil(timeoutMillis = 30_000) { showing(text(Res.string.check_ok_title)) }
            onNodeWithText(text(Res.string.check_group_matrix)).assertExists()
            onNodeWithText("1. 127.0.0.1").assertExists()

            // The report button can be below the visible area, so it is scrolled into view before
            // the click.
            onNodeWithText(text(Res.string.check_report)).performScrollTo().performClick()
            waitUntil(timeoutMillis = 10_000) { showing(text(Res.string.report_title)) }
            // Uploaded to the stand-in, the report shows the number it gave.
            waitUntil(timeoutMillis = 30_000) { showing(text(Res.string.report_state_uploaded)) }
            // single fails unless exactly one report exists; its reportNo is non-null once the
            // upload seen above has finished.
            val no = g.graph.reports.reports.value.single().reportNo!!
            onNodeWithText(no).assertExists()
            // The id went in as the string 42816 and comes back in the full report as a Long.
            assertEquals(42816L, runBlocking { g.graph.reports.full(no) }.serviceId)
        }
    }
}
