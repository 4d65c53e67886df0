package com.calvovex.client.feature.tickets

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calvovex.client.core.ui.components.NmChip
import org.jetbrains.compose.resources.stringResource

// Composables that lay out the problem chips and the shot tiles inside a flow row.

@Composable
private fun FlowRowScope.ProblemChips(ui: TicketNewUi, actions: TicketNewActions) {
    // One chip per Problem entry, in declaration order; at most one is selected, the one equal to
    // ui.problem.
    Problem.entries.forEach { p ->
        NmChip(
            stringResource(p.label),
            selected = ui.problem == p,
            onClick = remember(actions, p) { { actions.setProblem(p) } },
        )
    }
}

@Composable
private fun FlowRowScope.ShotTiles(ui: TicketNewUi, actions: TicketNewActions) {
    // Each shot's remove callback is remembered, so it stays the same instance until actions or
    // that shot changes.
    ui.shots.forEach { s ->
        ShotTile(s, onRemove = remember(actions, s) { { actions.removeShot(s) } })
    }
}
