/*
 * Holds InChainPill, a RowScope composable lambda that shows the config_pick_in_chain string in a
 * Pill with Tone.Idle. It passes no modifier, so the surrounding Row decides where it is placed.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_pick_in_chain
import org.jetbrains.compose.resources.stringResource

@Suppress("unused")
object HopPickerMarks {

  internal val InChainPill: @Composable RowScope.() -> Unit = {
      Pill(stringResource(Res.string.config_pick_in_chain), Tone.Idle)
  }
}
