/*
 * Holds one stored composable lambda for a Column that shows the config_gone string as a Text, set
 * 12.dp below whatever comes before it in that column.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_gone
import org.jetbrains.compose.resources.stringResource

@Suppress("unused")
object ComposableSingletonsImportRoutes {

  /**
   * Style and colour are read from NmType.note and Nm.colors.muted each time the lambda runs, not
   * captured once.
   */
  internal val `lambda$-668464673`: @Composable ColumnScope.() -> Unit = {
      val text = stringResource(Res.string.config_gone)
      val style = NmType.note
      val color = Nm.colors.muted
      Text(text, modifier = Modifier.padding(top = 12.dp), color = color, style = style)
  }
}
