/*
 * Builds the app's clickable button-like composables from theme colors, dimensions and type
 * styles. NmButton turns a style, or Off while disabled, into background, foreground and optional
 * border colors, sizes and clips a rounded shape, then lays out a spinner or icon ahead of a
 * single-line label. IconButton draws a rounded pill holding a text label, and TextLink makes
 * plain inline text clickable. Each one pairs handCursor with clickable's enabled flag, so the
 * hand cursor shows only when the element accepts clicks.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Hero
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmDims
import com.calvovex.client.core.ui.theme.NmType

/**
 * Button variants. `Off` is used in place of the requested style while the
 * button is disabled.
 */
enum class BtnStyle { Primary, Ghost, Quiet, White, Glass, Off }

@Composable
fun NmButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: BtnStyle = BtnStyle.Primary,
    icon: NmIcon? = null,
    small: Boolean = false,
    block: Boolean = false,
    enabled: Boolean = true,
    loading: Boolean = false,
    textColor: Color? = null,
    height: Dp? = null,
    horizontalPadding: Dp? = null,
) {
    val c = Nm.colors
    // Disabled overrides the requested style, so style Ghost with enabled false gets the soft
    // background, faint text and no border.
    val effective = if (enabled) style else BtnStyle.Off
    val shape = RoundedCornerShape(if (small) 10.dp else 12.dp)
    // Each style yields background, foreground and border colors, and a null border means no
    // stroke is drawn below.
    val (bg, fg, border) = when (effective) {
        BtnStyle.Primary -> Triple(c.navy, c.onNavy, null)
        BtnStyle.Ghost -> Triple(c.card, c.ink, c.line)
        BtnStyle.Quiet -> Triple(Color.Transparent, c.navy, null)
        BtnStyle.White -> Triple(Color.White, Color(0xFF083A6B), null)
        BtnStyle.Glass -> Triple(Hero.glassBg, Color.White, Hero.glassLine)
        BtnStyle.Off -> Triple(c.soft, c.faint, null)
    }
    // Clip comes before background so the fill follows the rounded corners, and the border reuses
    // the same shape; an explicit height wins over the small or regular dimension.
    val shapeMod = Modifier
        .then(if (block) Modifier.fillMaxWidth() else Modifier)
        .height(height ?: if (small) NmDims.buttonSmHeight else NmDims.buttonHeight)
        .clip(shape)
        .background(bg)
        .then(if (border != null) Modifier.border(1.dp, border, shape) else Modifier)
    // Loading disables clicks and the hand cursor but keeps the style's colors. Padding comes
    // after clickable, so the padded area is part of the tap target. Horizontal padding is the
    // explicit value if given, else 14dp when small (even for Quiet), 8dp for a regular Quiet
    // button and 18dp otherwise.
    Row(
        modifier = modifier
            .then(shapeMod)
            .handCursor(enabled && !loading)
            .clickable(enabled = enabled && !loading, role = Role.Button, onClick = onClick)
            .padding(horizontal = horizontalPadding ?: if (small) 14.dp else if (effective == BtnStyle.Quiet) 8.dp else 18.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner takes the icon's place while loading, and its 17dp box matches the icon size
        // so the label does not shift.
        if (loading) {
            Box(Modifier.size(17.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = textColor ?: fg,
                    strokeWidth = 2.dp,
                )
            }
        } else {
            // textColor, when set, overrides the style foreground for the icon, the spinner and
            // the label alike.
            icon?.let { NmIconView(it, size = 17.dp, tint = textColor ?: fg) }
        }
        // Labels never wrap, so a long one stays on a single line.
        Text(
            text = text,
            color = textColor ?: fg,
            softWrap = false,
            maxLines = 1,
            style = if (small) NmType.buttonSm else NmType.button,
        )
    }
}

/**
 * The corner radius is half of size, so at the minimum width the shape is a circle and a wider
 * label stretches it into a pill; with size 44dp the radius is 22dp.
 */
@Composable
fun IconButton(
    icon: NmIcon,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Nm.colors.ink,
    size: Dp = 44.dp,
    iconSize: Dp = 22.dp,
    background: Color = Color.Transparent,
    contentDescription: String? = null,
    enabled: Boolean = true,
) {
    // The icon art is missing (NmIcon is placeholders), so the button shows its word instead;
    // it widens past [size] when the word needs it. A disabled button greys out.
    Box(
        modifier = modifier
            .height(size)
            .widthIn(min = size)
            .clip(RoundedCornerShape(size / 2))
            .background(background)
            .handCursor(enabled)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Without a contentDescription the icon's name is shown, and a disabled button uses the
        // faint color instead of tint.
        Text(
            text = contentDescription ?: icon.name,
            color = if (enabled) tint else Nm.colors.faint,
            softWrap = false,
            maxLines = 1,
            style = NmType.smallSemi,
        )
    }
}

// ─── Modifier helpers ───────────────────────────────────

/** Shows the pointer-hand cursor on hover while [enabled]. */
fun Modifier.handCursor(enabled: Boolean = true): Modifier =
    if (enabled) pointerHoverIcon(PointerIcon.Hand) else this

// ─── TextLink ───────────────────────────────────────────

/** Inline text action with a pointer-hand cursor. */
@Composable
fun TextLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Nm.colors.navy,
) {
    // Clipping before clickable keeps the press ripple inside the 6dp corners, and the inner
    // vertical padding adds 2dp above and below to the tap target; the link has no disabled state.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .handCursor()
            .clickable(onClick = onClick)
            .padding(vertical = 2.dp),
        color = color,
        style = NmType.noteSemi,
    )
}
