/*
 * Drives the login and two-factor screens against a LiveGraph with the stub server behind it.
 * signInScreens switches between LoginRouteScreen and TwoFactorRouteScreen through one remembered
 * challenge pair. The pair is set when login asks for a code and cleared by the two-factor
 * screen's back callback. fill types the email into the first text field and the password into the
 * second, then presses submit. showing and click find nodes by text, and click accepts only
 * clickable ones.
 */
package com.calvovex.client.feature.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.calvovex.client.LiveGraph
import com.calvovex.client.Screen
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.login_submit
import com.calvovex.client.resources.tfa_submit
import com.calvovex.client.resources.tfa_title
import kotlin.test.Test
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

@OptIn(ExperimentalTestApi::class)
class SignInScreensTest {
    /**
     * getString suspends; runBlocking lets the tests use resource text as a plain value.
     */
    private fun text(r: StringResource) = runBlocking { getString(r) }

    /**
     * fetchSemanticsNodes does not fail when nothing matches, so this can be polled inside
     * waitUntil.
     */
    private fun ComposeUiTest.showing(s: String) = onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty()

    private fun ComposeUiTest.click(s: String) = onNode(hasText(s) and hasClickAction()).performClick()

    /** The login page, then the two-factor page when the account asks for it; back returns to login. */
    private fun ComposeUiTest.signInScreens(g: LiveGraph) = setContent {
        Screen(g.graph) {
            // Holds the challenge and the email to show; null means the login page is shown.
            var challenge by remember { mutableStateOf<Pair<String, String>?>(null) }
            val c = challenge
            if (c == null) LoginRouteScreen(onTotpRequired = { ch, email -> challenge = ch to email }, onOpenSite = {})
            else TwoFactorRouteScreen(c.first, c.second) { challenge = null }
        }
    }

    private fun ComposeUiTest.fill(email: String, password: String) {
        val fields = onAllNodes(hasSetTextAction())
        // Replacing rather than appending clears what an earlier fill left, so fill can run twice
        // on the same page.
        fields[0].performTextReplacement(email)
        fields[1].performTextReplacement(password)
        click(text(Res.string.login_submit))
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsIn() = runComposeUiTest {
        LiveGraph().use { g ->
            signInScreens(g)
            fill("plain@example.test", "not-the-password")
            waitUntil(timeoutMillis = 10_000) { showing("邮箱或密码不对") }
            fill("plain@example.test", "plain-pass-1")
            // Success is read from the session state, not from anything on screen.
            waitUntil(timeoutMillis = 10_000) { g.graph.session.state.value is SessionState.SignedIn }
        }
    }

    @Test
    fun aTwoFactorAccountAsksForTheCode() = runComposeUiTest {
        LiveGraph().use { g ->
            signInScreens(g)
            fill("demo@example.test", "demo-pass-1")
            waitUntil(timeoutMillis = 10_000) { showing(text(Res.string.tfa_title)) }
            // The two-factor page shows the email it was handed.
            onNodeWithText("demo@example.test").assertExists()
            // The session stays signed out until the code is accepted.
            assertIs<SessionState.SignedOut>(g.graph.session.state.value)
            // The code field starts empty, so input is enough here; after the refusal the wrong
            // code is still there, hence the replacement below.
            onAllNodes(hasSetTextAction())[0].performTextInput("111111")
            click(text(Res.string.tfa_submit))
            waitUntil(timeoutMillis = 10_000) { showing("验证码不对") }
            onAllNodes(hasSetTextAction())[0].performTextReplacement("246810")
            click(text(Res.string.tfa_submit))
            waitUntil(timeoutMillis = 10_000) { g.graph.session.state.value is SessionState.SignedIn }
        }
    }
}
