package com.calvovex.client.feature.tickets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.ui.components.dashedBorder
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.diagnostics.model.SiteTest

/**
 * Full-width 44.dp tap target, exposed to accessibility as a button.
 */
@Composable
private fun DashedButton(
    text: String,
    icon: NmIcon,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = Nm.colors
    val shape = RoundedCornerShape(12.dp)
    // Order matters here: clip comes before background and clickable, so the card fill and the
    // press ripple stay inside the rounded corners. The dashed border reuses the same 12.dp as the
    // shape so the two outlines line up.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(shape)
            .background(t.card)
            .dashedBorder(t.dashLine, 12.dp)
            .handCursor()
            .clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and label share the muted tint.
        NmIconView(icon, size = 17.dp, tint = t.muted)
        Text(text, style = NmType.bodySemi, color = t.muted)
    }
}

// A site test is only allowed while connected to the very service the ticket is about.
fun siteTestAllowed(state: EngineState, serviceId: String): Boolean =
    state is EngineState.Connected && (state.target as? ConnectTarget.Service)?.serviceId == serviceId

/**
 * Builds the record for a site that was never tested: the input is trimmed and the result list
 * starts empty.
 */
fun notTested(input: String, host: String): SiteTest = SiteTest(input.trim(), host, emptyList())
