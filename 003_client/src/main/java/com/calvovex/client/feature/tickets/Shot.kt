package com.calvovex.client.feature.tickets

import androidx.compose.ui.graphics.ImageBitmap
import com.calvovex.client.diagnostics.model.Screenshot

/** A buffered pending screenshot: rendered thumbnail + the upload payload. */
data class Shot(val name: String, val thumb: ImageBitmap?, val upload: Screenshot)
