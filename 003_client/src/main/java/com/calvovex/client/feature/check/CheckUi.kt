/*
 * The check screen state: optional subtitle, banner, matrix and error, three row lists, and the
 * running and report flags.
 */
package com.calvovex.client.feature.check

data class CheckUi(
    val subtitle: String?,
    val banner: CheckBannerUi?,
    val running: Boolean,
    val server: List<CkRowUi>,
    val local: List<CkRowUi>,
    val matrix: MatrixUi?,
    val conn: List<CkRowUi>,
    val canReport: Boolean,
    val reportBusy: Boolean,
    val error: String? = null,
)
