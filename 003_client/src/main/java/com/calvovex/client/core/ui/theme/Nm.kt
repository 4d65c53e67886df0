package com.calvovex.client.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Static facade — CalvoVex colors and type. */
object Nm {

    /**
     * Active color palette.
     */
    val colors: NmColors
        /**
         * Reads LocalNmColors on every access, so call it only from composable code.
         */
        @Composable @ReadOnlyComposable get() = LocalNmColors.current

    val type: NmType = NmType
}
