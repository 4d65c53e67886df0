/*
 * Holds one fixed palette for a dark hero area: a vertical gradient backdrop that darkens from
 * blue at the bottom to deep navy at the top, with fills, lines and text inks drawn as white at
 * partial alpha over it. Opaque colors mark status dots, step states and accents. Every value is
 * created once when the object is first used, and none of them change.
 */
package com.calvovex.client.core.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Dark hero palette.
 */
internal object Hero {

    // ── Background ─────────────────────────────────────────────────────
    val brush: Brush = Brush.verticalGradient(
        0.0f  to Color(0xFF0D1626),
        0.42f to Color(0xFF0C2C52),
        1.0f  to Color(0xFF0B4F93),
    )

    // ── Surfaces ───────────────────────────────────────────────────────
    val cardBg: Color    = Color.White.copy(alpha = 0.07f)
    /**
     * The outline uses a stronger alpha than the card fill (0.16 against 0.07), so the edge stays
     * visible over the gradient.
     */
    val cardLine: Color  = Color.White.copy(alpha = 0.16f)
    val divider: Color   = Color.White.copy(alpha = 0.14f)

    // ── Inks ──────────────────────────────────────────────────────────
    val state: Color     = Color.White.copy(alpha = 0.86f)
    val title: Color     = Color.White
    val titleSmall: Color= Color.White.copy(alpha = 0.70f)
    val sub: Color       = Color.White.copy(alpha = 0.72f)
    val statKey: Color   = Color.White.copy(alpha = 0.62f)
    val step: Color      = Color.White.copy(alpha = 0.92f)
    /**
     * At 0.50 this is the dimmest ink here, below stepEm and statKey at 0.62.
     */
    val stepWait: Color  = Color.White.copy(alpha = 0.50f)
    val stepEm: Color    = Color.White.copy(alpha = 0.62f)
    val speed: Color     = Color.White.copy(alpha = 0.78f)

    // ── State dot colors ──────────────────────────────────────────────
    val dotIdle: Color   = Color(0xFF98A2B3)
    /**
     * Uses the same green as stepDone and as the base of the update banner colors.
     */
    val dotOn: Color     = Color(0xFF3AD07F)
    val dotBusy: Color   = Color(0xFF7CB2FF)
    val dotBad: Color    = Color(0xFFFF6B5E)
    val dotOld: Color    = Color(0xFFF5C451)

    // ── Step states ───────────────────────────────────────────────────
    val stepDone: Color  = Color(0xFF3AD07F)
    /**
     * A paler blue than dotBusy.
     */
    val stepRun: Color   = Color(0xFF9CC4FF)
    val stepFail: Color  = Color(0xFFFF8A80)

    // ── Accents ───────────────────────────────────────────────────────
    val verified: Color       = Color(0xFF8BE3B2)
    val verifiedSoft: Color   = Color(0xFF9FF0C4)
    val link: Color           = Color(0xFFCFE1FF)

    // ── Glass surfaces ────────────────────────────────────────────────
    val glassBg: Color    = Color.White.copy(alpha = 0.10f)
    /**
     * At 0.30 this is the strongest white outline in the palette, nearly double cardLine.
     */
    val glassLine: Color  = Color.White.copy(alpha = 0.30f)

    // ── Update banner accents ─────────────────────────────────────────
    val updBg: Color    = Color(0xFF3AD07F).copy(alpha = 0.14f)
    /**
     * Uses the same green as updBg at more than twice its alpha (0.32 against 0.14).
     */
    val updLine: Color  = Color(0xFF3AD07F).copy(alpha = 0.32f)
    val updIcon: Color  = Color(0xFF7BE3A8)

    // ── Source badge bg ───────────────────────────────────────────────
    val srcBg: Color    = Color.White.copy(alpha = 0.14f)

    // ── Hops ──────────────────────────────────────────────────────────
    val hopsBg: Color        = Color.White.copy(alpha = 0.06f)
    /**
     * The hops alphas rise from fill to divider to line: 0.06, 0.10 and 0.12.
     */
    val hopsLine: Color      = Color.White.copy(alpha = 0.12f)
    val hopsDivider: Color   = Color.White.copy(alpha = 0.10f)
}
