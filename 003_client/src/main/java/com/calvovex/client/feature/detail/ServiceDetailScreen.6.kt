package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_more
import org.jetbrains.compose.resources.stringResource

// Overflow button and its dropdown menu, shown once the detail is loaded.
@Composable
private fun RowScope.serviceDetailActions(
    d: ServiceDetail?,
    menu: MutableState<Boolean>,
    c: NmColors,
    actions: DetailActions,
) {
    // While the detail is null nothing is drawn, so neither item can run without it.
    if (d != null) {
        // The Box gives the DropdownMenu the button as its anchor, so the menu opens at the
        // overflow icon.
        Box {
            IconButton(
                icon = NmIcon.More,
                onClick = { menu.value = true },
                tint = c.ink,
                contentDescription = stringResource(Res.string.detail_more),
            )
            // Opening and dismissal both go through the one shared menu state.
            DropdownMenu(
                expanded = menu.value,
                onDismissRequest = { menu.value = false },
                shape = RoundedCornerShape(12.dp),
                containerColor = c.card,
            ) {
                // Only the first item's handler receives the loaded detail, and each handler also
                // gets the menu state.
                DropdownMenuItem(text = { dropdownItemFirstLabel(c) }, onClick = { onDropdownItemFirst(actions, d, menu) })
                DropdownMenuItem(text = { dropdownItemSecondLabel(c) }, onClick = { onDropdownItemSecond(actions, menu) })
            }
        }
    }
}
