package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_go_web
import org.jetbrains.compose.resources.stringResource

// Banner content: a clickable row with the go-to-web link text and an external-link icon.
@Composable
private fun ColumnScope.GoWebBannerRow(w: WhitelistNote, c: NmColors) {
    // Padding comes before clickable, so the 8dp top gap stays outside the click area. Only the
    // row itself calls w.onGo.
    Row(
        modifier = Modifier.padding(top = 8.dp).handCursor().clickable(onClick = w.onGo),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(Res.string.config_chain_go_web),
            color = c.warn,
            style = NmType.noteBold)
        // Same warn tint as the link text so the icon and label read as one link; spacedBy keeps
        // them 4dp apart.
        NmIconView(NmIcon.Ext, size = 14.dp, tint = c.warn)
    }
}
