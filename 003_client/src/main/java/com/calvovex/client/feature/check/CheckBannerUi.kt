/*
 * Banner content: tone, title and text, plus an optional action label and URL that both default to
 * null.
 */
package com.calvovex.client.feature.check

import com.calvovex.client.core.ui.components.Tone

data class CheckBannerUi(
    val tone: Tone,
    val title: String,
    val text: String,
    val actionLabel: String? = null,
    val actionUrl: String? = null,
)
