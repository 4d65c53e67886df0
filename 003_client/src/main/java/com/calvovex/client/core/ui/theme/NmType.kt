/*
 * Declares a fixed scale of text styles, each built once through nmText from a size number and an
 * optional weight, grouped by size from 11 to 17 with weight variants. Theme.kt maps several of
 * them onto Material Typography roles, and screens can also read them directly by name.
 */
package com.calvovex.client.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Named text styles. */
@Immutable
object NmType {
    val body: TextStyle = nmText(13f)
    val bodyMedium: TextStyle = nmText(13f, FontWeight.Medium)
    val bodySemi: TextStyle = nmText(13f, FontWeight.SemiBold)
    val bodyBold: TextStyle = nmText(13f, FontWeight.Bold)

    val small: TextStyle = nmText(12f)
    val smallSemi: TextStyle = nmText(12f, FontWeight.SemiBold)
    val smallBold: TextStyle = nmText(12f, FontWeight.Bold)

    /**
     * Sizes do not follow the names' order: tiny at 11.5 sits between small at 12 and micro at 11,
     * and note at 12.5 sits between small and body at 13.
     */
    val tiny: TextStyle = nmText(11.5f)
    val tinySemi: TextStyle = nmText(11.5f, FontWeight.SemiBold)
    val tinyBold: TextStyle = nmText(11.5f, FontWeight.Bold)

    val micro: TextStyle = nmText(11f)
    val microSemi: TextStyle = nmText(11f, FontWeight.SemiBold)

    val note: TextStyle = nmText(12.5f)
    val noteSemi: TextStyle = nmText(12.5f, FontWeight.SemiBold)
    val noteBold: TextStyle = nmText(12.5f, FontWeight.Bold)

    val row: TextStyle = nmText(13.5f, FontWeight.SemiBold)
    val rowBold: TextStyle = nmText(13.5f, FontWeight.Bold)

    val section: TextStyle = nmText(14f, FontWeight.Bold)
    /**
     * section and button are built with identical arguments, so they look the same today, but each
     * is its own style and changing one leaves the other alone.
     */
    val button: TextStyle = nmText(14f, FontWeight.Bold)
    val buttonSm: TextStyle = nmText(13f, FontWeight.Bold)
    val input: TextStyle = nmText(14f)
    val title: TextStyle = nmText(17f, FontWeight.Bold)

    /** Monospace with letter spacing. */
    val mono: TextStyle = nmText(11.5f, letterSpacing = 1.55.sp, family = RobotoMono)

    /** Names the config screens use, mapped onto the scale above. */
    val label: TextStyle = tinySemi
    /**
     * label and labelXs are the same values as tinySemi and microSemi, not copies, so changing
     * either of those changes these aliases too.
     */
    val labelXs: TextStyle = microSemi
}
