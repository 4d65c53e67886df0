package com.calvovex.client.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph

/** Raises global snackbars by [by] while this is in composition and resets the offset to 0 dp
 * when it leaves. */
@Composable
fun SnackbarLift(by: Dp) {
  val offset = LocalAppGraph.current.snackbarOffset
  // Keyed on by: a change runs onDispose, resetting to 0 dp, before applying the new lift.
  DisposableEffect(by) {
    offset.value = by
    onDispose { offset.value = 0.dp }
  }
}
