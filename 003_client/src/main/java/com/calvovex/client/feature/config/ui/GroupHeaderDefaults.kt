package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("unused")
object GroupHeaderDefaults {

  /**
   * Empty row content; draws nothing in the row that receives it.
   */
  internal val `lambda$2054485485`: @Composable RowScope.() -> Unit = {
  }
}
