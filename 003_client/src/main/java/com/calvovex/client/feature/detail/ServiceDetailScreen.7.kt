package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_load_failed
import com.calvovex.client.resources.services_retry
import org.jetbrains.compose.resources.stringResource

// Content shown under the page header: an error card, a loading spinner, or the detail body.
@Composable
internal fun ColumnScope.serviceDetailContent(
    d: ServiceDetail?,
    error: String?,
    conn: DetailConn,
    actions: DetailActions,
    c: NmColors,
) {
    // Branch order matters: the error case must come before the bare null check, or a failed first
    // load would spin forever.
    when {
        // The error card appears only while nothing has loaded. If a detail exists, a non-null
        // error is not shown here and the loaded body stays visible.
        d == null && error != null -> NmCard {
            Column(
                Modifier.fillMaxWidth().padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(Res.string.detail_load_failed), style = NmType.rowBold, color = c.ink)
                Text(
                    error, style = NmType.note, color = c.muted,
                    modifier = Modifier.padding(top = 6.dp), textAlign = TextAlign.Center,
                )
                // Retry is the only way out of the error state on this screen.
                NmButton(
                    text = stringResource(Res.string.services_retry), onClick = actions::retry,
                    style = BtnStyle.Ghost, modifier = Modifier.padding(top = 14.dp),
                )
            }
        }
        // Reached only when the detail is null and there is no error, so this is treated as still
        // loading.
        d == null -> Box(Modifier.fillMaxWidth().padding(top = 60.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
        }
        else -> DetailBody(d, conn, actions)
    }
}
