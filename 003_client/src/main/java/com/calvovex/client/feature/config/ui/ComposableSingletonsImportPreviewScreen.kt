/*
 * Holds one stored composable lambda for a Row that shows the config_preview_exists string in a
 * Pill with Tone.Warn, padded 2.dp at its start. Because it is a val on an object, every access
 * returns the same lambda instance.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_preview_exists
import org.jetbrains.compose.resources.stringResource

@Suppress("unused")
object ComposableSingletonsImportPreviewScreen {

  /**
   * stringResource runs inside the lambda, so the text is resolved during composition rather than
   * when the object is initialised.
   */
  internal val `lambda$1047368210`: @Composable RowScope.() -> Unit = {
      Pill(stringResource(Res.string.config_preview_exists), Tone.Warn, Modifier.padding(start = 2.dp))
  }
}
