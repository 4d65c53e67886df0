/*
 * Renders NmPage in the light theme with a BottomNav and an NmButton, then clicks both and checks
 * that each callback fired with the right value. The label map gives every tab its enum name as
 * its text. Clicking the text Tickets therefore selects MainTab.Tickets.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class NmPageTest {
    @Test
    fun buttonAndTabRunTheirCallbacks() = runComposeUiTest {
        var clicks = 0
        var picked: MainTab? = null
        setContent {
            CalvoVexTheme(Appearance.Light) {
                NmPage(
                    title = "Page",
                    bottomBar = {
                        BottomNav(MainTab.Services, MainTab.entries.associateWith { it.name }, { picked = it }, emptySet())
                    },
                ) {
                    NmButton("Go", onClick = { clicks++ })
                }
            }
        }
        onNodeWithText("Page").assertExists()
        onNodeWithText("Go").performClick()
        onNodeWithText("Tickets").performClick()
        // Lets click handling and recomposition finish before the captured values are read.
        waitForIdle()
        assertEquals(1, clicks)
        assertEquals(MainTab.Tickets, picked)
    }
}
