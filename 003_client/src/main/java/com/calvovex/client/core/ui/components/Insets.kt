package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Synthetic status-bar / navigation-bar padding. When it is null, the real
 * [WindowInsets] drive the spacing instead.
 */
val LocalFakeSystemBars = staticCompositionLocalOf<PaddingValues?> { null }

/** Status-bar height — the synthetic value if provided, real insets otherwise. */
@Composable
fun statusBarHeight(): Dp =
    LocalFakeSystemBars.current?.calculateTopPadding()
        ?: WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

/** Navigation-bar height — the synthetic value if provided, real insets otherwise. */
@Composable
fun navigationBarHeight(): Dp =
    LocalFakeSystemBars.current?.calculateBottomPadding()
        ?: WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

/**
 * Full-width spacer that matches the status bar height, filled with [color].
 */
@Composable
fun StatusBarSpacer(color: Color = Color.Transparent) {
    // Once a synthetic value is provided, it is used even when its top padding is zero. The real
    // insets are read only when the local is null.
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(statusBarHeight())
            .background(color),
    )
}

/**
 * Full-width spacer matching the navigation bar height, filled with [color]. A provided synthetic
 * value overrides the real bottom inset, as with the status bar.
 */
@Composable
fun NavigationBarSpacer(color: Color = Color.Transparent) {
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(navigationBarHeight())
            .background(color),
    )
}
