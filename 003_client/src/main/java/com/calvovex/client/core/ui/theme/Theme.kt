/*
 * Resolves light or dark from the appearance setting, picks the matching palette, and exposes it
 * in two ways: through LocalNmColors for custom components and through a Material color scheme and
 * typography for Material components. Both come from the same palette value c, which keeps custom
 * and Material widgets in the same mode. Reading LocalNmColors outside this theme yields the light
 * palette, its default.
 */
package com.calvovex.client.core.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontWeight

/** The active CalvoVex palette, provided by [CalvoVexTheme]. */
val LocalNmColors = staticCompositionLocalOf { LightNmColors }

/**
 * Theme root. Provides [LocalNmColors] and a [MaterialTheme] whose color scheme is driven by the
 * palette and whose typography is mapped mostly to [NmType].
 */
@Composable
fun CalvoVexTheme(
    appearance: Appearance = Appearance.System,
    content: @Composable () -> Unit,
) {
    // System follows the device's dark setting, while Light and Dark force a mode whatever the
    // device says.
    val dark = when (appearance) {
        Appearance.System -> isSystemInDarkTheme()
        Appearance.Light -> false
        Appearance.Dark -> true
    }
    val c = if (dark) DarkNmColors else LightNmColors

    // Both branches map the same palette roles, so the branch only decides which Material defaults
    // fill the roles not listed here, such as secondary or tertiary.
    val colorScheme = if (dark) {
        // All five surfaceContainer levels get c.card, so Material components that pick a
        // container level by elevation all show the same card color.
        darkColorScheme(
            primary = c.navy,
            onPrimary = c.onNavy,
            primaryContainer = c.tint,
            onPrimaryContainer = c.navyDeep,
            secondaryContainer = c.tint,
            onSecondaryContainer = c.navyDeep,
            background = c.paper,
            onBackground = c.text,
            surface = c.card,
            onSurface = c.text,
            surfaceVariant = c.soft,
            onSurfaceVariant = c.muted,
            error = c.bad,
            outline = c.fieldLine,
            outlineVariant = c.line,
            scrim = c.scrim,
            surfaceContainerLowest = c.card,
            surfaceContainerLow = c.card,
            surfaceContainer = c.card,
            surfaceContainerHigh = c.card,
            surfaceContainerHighest = c.card,
        )
    } else {
        // Keep this call in step with the dark one above; a role added to only one of them makes
        // the two modes map the palette differently.
        lightColorScheme(
            primary = c.navy,
            onPrimary = c.onNavy,
            primaryContainer = c.tint,
            onPrimaryContainer = c.navyDeep,
            secondaryContainer = c.tint,
            onSecondaryContainer = c.navyDeep,
            background = c.paper,
            onBackground = c.text,
            surface = c.card,
            onSurface = c.text,
            surfaceVariant = c.soft,
            onSurfaceVariant = c.muted,
            error = c.bad,
            outline = c.fieldLine,
            outlineVariant = c.line,
            scrim = c.scrim,
            surfaceContainerLowest = c.card,
            surfaceContainerLow = c.card,
            surfaceContainer = c.card,
            surfaceContainerHigh = c.card,
            surfaceContainerHighest = c.card,
        )
    }

    // Roles not listed keep Material's default styles; headlineSmall is the only listed role not
    // taken from NmType and is built here at 20 with bold weight.
    val typography = Typography(
        headlineSmall = nmText(20f, FontWeight.Bold),
        titleLarge = NmType.title,
        titleMedium = NmType.section,
        titleSmall = NmType.row,
        bodyLarge = NmType.input,
        bodyMedium = NmType.body,
        bodySmall = NmType.small,
        labelLarge = NmType.button,
        labelMedium = NmType.smallSemi,
        labelSmall = NmType.tiny,
    )

    // The palette is provided around MaterialTheme so content can read both; since the local is
    // static, a palette switch recomposes the whole content subtree rather than only the places
    // that read it.
    CompositionLocalProvider(LocalNmColors provides c) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content,
        )
    }
}
