package com.calvovex.client.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource

import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.wip_page

/**
 * A titled page with an optional back action and a simple "coming soon" body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaceholderPage(title: String, onBack: (() -> Unit)? = null) {
  // onBack is forwarded unchanged, including null when the caller supplies no back action.
  NmPage(title = title, onBack = onBack, content = wipPageLambda)
}

/** “Work in progress” page content. */
internal val wipPageLambda: @Composable ColumnScope.() -> Unit = {
    Text(stringResource(Res.string.wip_page), color = Nm.colors.muted, style = NmType.body)
}
