package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmDims
import com.calvovex.client.core.ui.theme.NmType

// Small building blocks shared by the screens: rounded surface cards, hairline
// row dividers, section headings with an optional trailing hint, status pills
// and tags, a progress meter, notes, banners, icon tiles and fixed spacers.


/**
 * A rounded surface card with a hairline border. Clipped to [shape] so children
 * can't overflow the rounded corners.
 *
 * @param modifier modifier for the card.
 * @param borderColor hairline border colour ([Nm.colors.line] by default).
 * @param background fill colour ([Nm.colors.card] by default).
 * @param shape corner shape (a 14dp rounded rectangle by default).
 * @param borderWidth border width (1dp by default).
 * @param content the card contents (a `ColumnScope`, since cards stack rows).
 */
@Composable
fun NmCard(
    modifier: Modifier = Modifier,
    borderColor: Color = Nm.colors.line,
    background: Color = Nm.colors.card,
    shape: Shape = RoundedCornerShape(NmDims.cardRadius),
    borderWidth: Dp = 1.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Order matters: clipping before the background keeps the fill inside the rounded corners, and
    // drawing the border after the background puts the hairline on top of the fill.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(background)
            .border(borderWidth, borderColor, shape)
            // Pushes content inside the hairline border.
            .padding(borderWidth),
        content = content,
    )
}

/**
 * A 1dp hairline used as the divider between rows inside a card.
 *
 * @param modifier modifier for the divider.
 * @param color hairline colour ([Nm.colors.soft] by default).
 */
@Composable
fun RowDivider(
    modifier: Modifier = Modifier,
    color: Color = Nm.colors.soft,
) {
    // Inside an NmCard this fills the width inside the card's border padding, so it stops at the
    // hairline instead of crossing it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(color),
    )
}

/**
 * A section heading above a group of controls: a title, an optional muted hint on
 * the right, and an optional action slot.
 * The title and hint sit on the text baseline so they line up.
 *
 * @param title the section title.
 * @param modifier modifier for the row.
 * @param trailing an optional muted hint text at the right.
 * @param action optional extra content placed after the hint.
 */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    trailing: String? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) {
    // Title and hint align by baseline, which overrides the Bottom alignment for those two. The
    // action slot has no baseline modifier, so it sits on the bottom edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 2.dp, end = 2.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            text = title,
            modifier = Modifier.alignByBaseline(),
            color = Nm.colors.ink,
            style = NmType.section,
        )
        // Pushes the trailing hint and action to the right edge.
        Spacer(Modifier.weight(1f))
        // A `null` hint emits nothing. An empty string still emits a Text and its 12dp gap.
        if (trailing != null) {
            Text(
                text = trailing,
                modifier = Modifier.alignByBaseline(),
                color = Nm.colors.muted,
                style = NmType.small,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The Spacer before this is always present, so the title keeps the left edge even with no
        // hint and no action.
        if (action != null) {
            action()
        }
    }
}

/** Foreground, background and dot colours for a [Tone]. */
private data class ToneColors(val fg: Color, val bg: Color, val dot: Color)

@Composable
private fun toneColors(tone: Tone): ToneColors {
    val c = Nm.colors
    /**
     * This `when` has no `else`, so adding a [Tone] value fails to compile until it gets a colour
     * triple here.
     */
    return when (tone) {
        Tone.Ok -> ToneColors(fg = c.ok, bg = c.okBg, dot = c.okDot)
        Tone.Warn -> ToneColors(fg = c.warn, bg = c.warnBg, dot = c.warnDot)
        Tone.Bad -> ToneColors(fg = c.bad, bg = c.badBg, dot = c.badDot)
        Tone.Idle -> ToneColors(fg = c.muted, bg = c.soft, dot = c.faint)
        // Info: navy ink on the tint fill.
        Tone.Info -> ToneColors(fg = c.navyDeep, bg = c.tint, dot = c.navyLight)
    }
}

/**
 * A small pill carrying a [tone] and a label, rendered in the tone's colours
 * with a filled dot leading the label.
 *
 * @param text the status label.
 * @param tone the tone, which picks the colour triple.
 * @param modifier modifier for the pill.
 */
@Composable
fun Pill(text: String, tone: Tone, modifier: Modifier = Modifier) {
    val t = toneColors(tone)
    // The fixed 22dp height plus `softWrap = false` and `maxLines = 1` keep the pill to one line.
    // A long label widens the pill instead of wrapping.
    Row(
        modifier = modifier
            .height(22.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(t.bg)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A filled dot leading the label.
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(t.dot),
        )
        Text(text = text, color = t.fg, softWrap = false, maxLines = 1, style = NmType.tinySemi)
    }
}

/**
 * A compact tag in the brand tint. Smaller and quieter than [Pill]:
 * tint background, navy text, no dot.
 *
 * @param text the tag label.
 * @param modifier modifier for the tag.
 */
@Composable
fun Tag(text: String, modifier: Modifier = Modifier) {
    NmTag(text, fg = Nm.colors.navy, bg = Nm.colors.tint, modifier = modifier)
}

/** A [Tag] in the colours [fg] on [bg]. */
@Composable
fun NmTag(text: String, fg: Color, bg: Color, modifier: Modifier = Modifier) {
    // This is 2dp shorter than a Pill and uses the smaller micro style.
    Box(
        modifier = modifier
            .height(20.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(bg)
            .padding(horizontal = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = fg, softWrap = false, maxLines = 1, style = NmType.microSemi)
    }
}

/**
 * A thin horizontal meter. [fraction] is clamped to 0..1; the fill renders in
 * the light navy unless [warn] switches it to the warn dot colour.
 *
 * @param fraction the filled share.
 * @param modifier modifier for the meter.
 * @param warn show the fill in the warn colour instead of light navy.
 */
@Composable
fun Meter(fraction: Float, modifier: Modifier = Modifier, warn: Boolean = false) {
    // Clamping keeps the fill inside the track, so 1.4 draws full width and -0.2 draws nothing. A
    // NaN passes through `coerceIn` unchanged and then fails the `f > 0f` check below, so it also
    // draws no fill.
    val f = fraction.coerceIn(0f, 1f)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(Nm.colors.soft),
        contentAlignment = Alignment.TopStart,
    ) {
        // Zero emits no fill box at all. Otherwise the fill takes share `f` of the track, so 0.35
        // on a 200dp track is 70dp wide.
        if (f > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (warn) Nm.colors.warnDot else Nm.colors.navyLight),
            )
        }
    }
}

/**
 * A quiet inline note: a leading icon followed by muted body text. Takes an
 * [AnnotatedString] so callers can mix plain and emphasized spans.
 *
 * @param text the note text.
 * @param modifier modifier for the row.
 * @param icon the leading icon.
 * @param iconTint leading icon tint.
 * @param textColor note text colour ([Nm.colors.muted] by default).
 */
@Composable
fun NoteRow(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    icon: NmIcon? = NmIcon.Info,
    iconTint: Color = Nm.colors.faint,
    textColor: Color = Nm.colors.muted,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With Top alignment, the 2dp top offset lines the icon up with the first text line
        // instead of the line box's top.
        // A null icon shows none.
        if (icon != null) NmIconView(
            icon = icon,
            modifier = Modifier.padding(top = 2.dp),
            size = 15.dp,
            tint = iconTint,
        )
        // `weight(1f)` makes long notes wrap within the space left of the icon instead of pushing
        // it out. The 1.55× line height means, for example, a 12sp font gets an 18.6sp line.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = textColor,
            // Line height at 1.55× the font size.
            style = NmType.small.copy(
                lineHeight = NmType.small.fontSize * 1.55f,),
        )
    }
}

/** [String] convenience for [NoteRow] — wraps as a single unstyled span. */
@Composable
fun NoteRow(
    text: String,
    modifier: Modifier = Modifier,
    icon: NmIcon? = NmIcon.Info,
    iconTint: Color = Nm.colors.faint,
    textColor: Color = Nm.colors.muted,
) = NoteRow(AnnotatedString(text), modifier, icon, iconTint, textColor)

/**
 * A rounded status banner — a tone fill with a leading icon, an optional
 * bold title, a body line, and an optional content slot.
 * The tone picks the fg/bg pair.
 *
 * @param tone the tone picking the fg/bg colour pair.
 * @param modifier modifier for the banner.
 * @param title optional bold title line.
 * @param text the body line (an [AnnotatedString] so spans can be emphasized).
 * @param icon leading icon tinted with the tone's fg; defaults by tone.
 * @param extra optional content slot below the body.
 */
@Composable
fun Banner(
    tone: Tone,
    modifier: Modifier = Modifier,
    title: String? = null,
    text: AnnotatedString? = null,
    icon: NmIcon? = when (tone) {
        // A default can read the earlier `tone` parameter. Idle and Info both fall to the Info
        // icon through `else`.
        Tone.Ok -> NmIcon.Check
        Tone.Warn, Tone.Bad -> NmIcon.Alert
        else -> NmIcon.Info
    },
    extra: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // These fg/bg pairs repeat the fg and bg of `toneColors`. Keep both tables in step when a
    // tone's colours change, or a Pill and a Banner of the same tone will disagree.
    val (fg, bg) = run {
        val c = Nm.colors
        when (tone) {
            Tone.Ok -> c.ok to c.okBg
            Tone.Warn -> c.warn to c.warnBg
            Tone.Bad -> c.bad to c.badBg
            Tone.Idle -> c.muted to c.soft
            Tone.Info -> c.navyDeep to c.tint
        }
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 1dp top offset lines the 17dp icon up with the first line of text.
        // A null icon shows none.
        if (icon != null) NmIconView(
            icon = icon,
            modifier = Modifier.padding(top = 1.dp),
            size = 17.dp,
            tint = fg,
        )
        // Weighting the column lets the title, body and extra slot wrap in the width beside the
        // icon.
        Column(modifier = Modifier.weight(1f)) {
            // This uses the same 1.55× line height as [NoteRow] and the title below, so mixed
            // title and body lines keep a steady rhythm.
            val scaledNote = NmType.note.copy(
                lineHeight = NmType.note.fontSize * 1.55f,
            )
            // With both title and text `null`, the banner shows only the icon and any extra
            // content.
            if (title != null) {
                Text(
                    text = title,
                    color = fg,
                    style = NmType.bodyBold.copy(
                        lineHeight = NmType.bodyBold.fontSize * 1.55f,
                    ),
                )
            }
            if (text != null) {
                Text(text = text, color = fg, style = scaledNote)
            }
            if (extra != null) {
                extra()
            }
        }
    }
}

/** [String] convenience for [Banner]. A `null` [icon] falls back to the tone's default icon. */
@Composable
fun Banner(
    tone: Tone,
    title: String?,
    text: String?,
    modifier: Modifier = Modifier,
    icon: NmIcon? = null,
) {
    // Branching, rather than passing `icon` straight through, keeps the main overload's tone-based
    // default when no icon is given; passing `null` would replace that default instead of falling
    // back to it.
    if (icon != null) {
        Banner(
            tone = tone,
            modifier = modifier,
            title = title,
            text = text?.let { AnnotatedString(it) },
            icon = icon,
        )
    } else {
        Banner(
            tone = tone,
            modifier = modifier,
            title = title,
            text = text?.let { AnnotatedString(it) },
        )
    }
}

/**
 * A small rounded square holding an [icon] — the icon well used at the head
 * of list rows. The background/tint default to the tint + navy.
 *
 * @param icon the icon glyph to show.
 * @param modifier modifier for the well.
 * @param size the square edge length (32dp by default).
 * @param radius the corner radius (9dp by default).
 * @param iconSize the inner icon size (17dp by default).
 * @param background the well background ([Nm.colors.tint] by default).
 * @param tint the icon tint ([Nm.colors.navy] by default).
 * @param border optional hairline border colour; `null` for no border.
 */
@Composable
fun IconTile(
    icon: NmIcon,
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    radius: Dp = 9.dp,
    iconSize: Dp = 17.dp,
    background: Color = Nm.colors.tint,
    tint: Color = Nm.colors.navy,
    border: Color? = null,
) {
    // One shape serves both the clip and the optional border, so the border follows the same
    // corners as the fill.
    val shape = RoundedCornerShape(radius)
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(background)
            .then(if (border != null) Modifier.border(1.dp, border, shape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        NmIconView(icon = icon, size = iconSize, tint = tint)
    }
}

/**
 * The standard vertical stack of top-level page sections, separated by [gap].
 * This is a `ColumnScope` builder so callers emit their sections in order.
 *
 * @param modifier modifier for the stack.
 * @param gap vertical gap between sections (28dp by default).
 * @param content the section emitters (a `ColumnScope`).
 */
@Composable
fun Sections(
    modifier: Modifier = Modifier,
    gap: Dp = NmDims.cardGap,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Spacing applies only between children, so there is no gap above the first section or below
    // the last.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(gap),
        content = content,
    )
}

/**
 * A fixed horizontal gap between sibling widgets in a `Row`.
 *
 * @param w the gap width.
 */
@Composable
fun HSpace(w: Dp) {
    Spacer(Modifier.width(w))
}

/**
 * A fixed vertical gap between widgets in a `Column`.
 *
 * @param h the gap height.
 */
@Composable
fun VSpace(h: Dp) {
    Spacer(Modifier.height(h))
}
