/*
 * Holds one stored composable lambda, with no receiver, that only calls SheetGrab.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable

@Suppress("unused")
object ComposableSingletonsSheets {

  internal val `lambda$-1791566907`: @Composable () -> Unit = {
      SheetGrab()
  }
}
