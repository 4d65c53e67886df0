/*
 * Supplies NoTrailing, a RowScope composable lambda that emits nothing when invoked.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("unused")
object GroupHeaderDefaults {

  internal val NoTrailing: @Composable RowScope.() -> Unit = {
  }
}
