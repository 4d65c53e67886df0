/*
 * Renders a service detail page inside NmPage, with the back action wired to actions. A null
 * detail switches both the trailing header slot and the body to placeholder forms; otherwise the
 * body shows a card.
 */
package com.calvovex.client.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EvStation
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmEmpty
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.T
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.service_no
import org.jetbrains.compose.resources.stringResource

/**
 * With a null d, the title becomes an empty string and the subtitle null; otherwise the id is
 * formatted into the service_no resource.
 */
@Composable
fun ServiceDetailScreen(d: ServiceDetail?, error: String?, conn: DetailConn, actions: DetailActions) {
    val c = Nm.colors
    // rememberSaveable keeps this flag across configuration changes.
    val menu = rememberSaveable { mutableStateOf(false) }
    NmPage(
        title = d?.productLabel ?: "",
        subtitle = d?.let { stringResource(Res.string.service_no, it.id.toString()) },
        onBack = actions::back,
        trailing = {
            if (d == null) {
                // This 36dp rounded block keeps the trailing slot's size while no detail is
                // present.
                Spacer(
                    Modifier
                        .size(36.dp)
                        .background(c.surfaceAlt, T.rXl)
                )
            } else {

            }
        }
    ) {
        if (d == null) {
            // The passed error message wins; the fixed literal appears only when error is null.
            NmEmpty(Icons.Outlined.EvStation, error ?: "不存在", "")
        } else {
            NmCard {

            }

        }
    }
}

/**
 * Caption-sized, centered text in the tertiary colour.
 */
@Composable
private fun Micro(t: String) = Text(
    t, color = Nm.colors.textTertiary, fontSize = T.typeScale.caption.sp,
    textAlign = TextAlign.Center,
)
