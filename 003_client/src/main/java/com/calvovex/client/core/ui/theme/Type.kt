package com.calvovex.client.core.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Tabular numerals are applied per-Text via the `tnum` OT feature (nmText below).
val InstrumentSans: FontFamily =
    FontFamily(
        appFont("instrument_sans_regular", FontWeight.Normal),
        appFont("instrument_sans_medium", FontWeight.Medium),
        appFont("instrument_sans_semibold", FontWeight.SemiBold),
        appFont("instrument_sans_bold", FontWeight.Bold),
    )

/**
 * Only the regular face is bundled, so any weight passed to nmText with this family resolves to
 * that one file, and Compose may synthesize heavier weights. Example: nmText(13f, family =
 * RobotoMono) gives 13 sp text on a 19.5 sp line, still with tnum applied.
 */
val RobotoMono: FontFamily =
    FontFamily(appFont("roboto_mono_regular", FontWeight.Normal))

/** Roboto Mono text helpers for the config screens. */
object MonoFont {
    /** The head of a long key (a fingerprint), short enough for one mono line. */
    fun sub(text: String): String = text.take(8)
}

// Centre the half-leading and keep it untrimmed so the line height stays exact.
private val lineStyle =
    LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None,
    )

/**
 * A text style: sp size, weight, line-height multiplier and typeface, with the OT `tnum`
 * tabular-numeral feature enabled.
 *
 * Line height is derived **from the size and multiplier** (never left to the font).
 *
 * `platformStyle = noFontPadding` drops the font's built-in padding so the explicit
 * line height is not enlarged by it.
 */
fun nmText(
    size: Float,
    weight: FontWeight = FontWeight.Normal,
    lineHeight: Float = 1.5f,
    family: FontFamily = InstrumentSans,
    letterSpacing: TextUnit = 0.sp,
): TextStyle =
    TextStyle(
        fontFamily = family,
        fontWeight = weight,
        fontSize = size.sp,
        lineHeight = (size * lineHeight).sp,
        letterSpacing = letterSpacing,
        fontFeatureSettings = "tnum",
        platformStyle = noFontPadding,
        lineHeightStyle = lineStyle,
    )
