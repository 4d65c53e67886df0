package com.calvovex.client.feature.check

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm

// Small coloured circle with an icon, or a spinner while the check runs.
@Composable
private fun StateDot(state: CkState) {
    val c = Nm.colors
    // There is no else branch, so a new CkState value fails to compile here until it gets a colour
    // pair.
    val (bg, fg) = when (state) {
        CkState.Ok -> c.okBg to c.ok
        CkState.Warn -> c.warnBg to c.warn
        CkState.Bad -> c.badBg to c.bad
        CkState.Info -> c.soft to c.muted
        CkState.Waiting -> c.soft to c.faint
        CkState.Running -> c.soft to c.muted
    }
    Box(
        modifier = Modifier.size(20.dp).clip(CircleShape).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner is tinted navy rather than fg, so the Running pair only supplies its
        // background.
        if (state == CkState.Running) {
            CircularProgressIndicator(modifier = Modifier.size(11.dp), color = c.navy, strokeWidth = 1.5.dp)
        } else {
            // Running never reaches this branch, so the else covers only Info and Waiting, both
            // drawn with a minus icon.
            val ic = when (state) { CkState.Ok -> NmIcon.Check; CkState.Warn -> NmIcon.Alert; CkState.Bad -> NmIcon.X; else -> NmIcon.Minus }
            NmIconView(ic, size = 13.dp, tint = fg, stroke = 3f)
        }
    }
}
