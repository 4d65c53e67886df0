package com.calvovex.client.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource

import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.wip_page

/** “Work in progress” page content. */
internal val wipPageLambda: @Composable ColumnScope.() -> Unit = {
    Text(stringResource(Res.string.wip_page), color = Nm.colors.muted, style = NmType.body)
}
