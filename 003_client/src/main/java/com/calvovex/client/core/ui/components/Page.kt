package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmDims
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.common_back
import com.calvovex.client.resources.common_close
import org.jetbrains.compose.resources.stringResource

/**
 * A sub-page: paper background, status-bar spacer, the [AppBar] and the content column, with an
 * optional [bottomBar] under it. [scrollable] scrolls the column itself; pass false (and usually
 * zero [contentPadding]) when the content scrolls on its own, e.g. a lazy list.
 */
@Composable
fun NmPage(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    backIcon: NmIcon = NmIcon.Back,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    bottomBar: (@Composable () -> Unit)? = null,
    scrollable: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(NmDims.pageGutter, 6.dp, NmDims.pageGutter, 28.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Nm.colors.paper)) {
        StatusBarSpacer()
        AppBar(title, onBack = onBack, subtitle = subtitle, backIcon = backIcon, actions = trailing ?: {})
        // The weight bounds the column's height, so non-scrolling content can fill it.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(contentPadding),
            content = content,
        )
        bottomBar?.invoke()
    }
}

/**
 * The 56dp top bar: an optional back button ([backIcon] X reads as close), the title with an
 * optional subtitle under it, and the [actions] at the right.
 */
@Composable
fun AppBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    backIcon: NmIcon = NmIcon.Back,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val c = Nm.colors
    Row(
        Modifier
            .fillMaxWidth()
            .height(NmDims.appBarHeight)
            .padding(start = if (onBack != null) 4.dp else NmDims.pageGutter, end = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(
                backIcon,
                onBack,
                contentDescription = stringResource(if (backIcon == NmIcon.X) Res.string.common_close else Res.string.common_back),
            )
        }
        Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
            Text(title, color = c.ink, style = NmType.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) {
                Text(subtitle, color = c.muted, style = NmType.small, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}

/**
 * The card-coloured bar under a page, with a hairline on top; children share its width, e.g. with
 * `Modifier.weight(1f)`.
 */
@Composable
fun BottomActionBar(content: @Composable RowScope.() -> Unit) {
    val c = Nm.colors
    Column(Modifier.fillMaxWidth().background(c.card)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        Row(
            Modifier.fillMaxWidth().padding(horizontal = NmDims.pageGutter, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        NavigationBarSpacer()
    }
}
