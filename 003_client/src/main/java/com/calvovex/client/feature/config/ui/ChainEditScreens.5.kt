/*
 * Reads and writes the Compose state holders behind a list of hop rows: the current list of
 * HopRow, a nullable drag key, a drag offset and a row height. The getters return each holder's
 * current value, and the setters overwrite it. A read made during composition subscribes the
 * reading scope, so any later write through a setter can trigger recomposition of that scope.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmSpace
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_save
import com.calvovex.client.resources.config_test_first
import org.jetbrains.compose.resources.stringResource

// Accessors for the delegated state of the hop list.
private fun hopListLambda0(current: State<List<HopRow>>): List<HopRow> = current.value
/**
 * Returns the drag key as stored, including null, with no check or fallback.
 */
private fun hopListLambda2(dragKey: MutableState<String?>): String? = dragKey.value
/**
 * Stores the given key directly, and null is accepted.
 */
private fun hopListLambda3(dragKey: MutableState<String?>, s: String?) { dragKey.value = s }
/**
 * Reads floatValue instead of value, so the Float stays unboxed.
 */
private fun hopListLambda5(dragOffset: MutableFloatState): Float = dragOffset.floatValue
/**
 * Overwrites the offset with the given value as is, with no clamping to a range.
 */
private fun hopListLambda6(dragOffset: MutableFloatState, f: Float) { dragOffset.floatValue = f }
private fun hopListLambda8(rowHeight: MutableFloatState): Float = rowHeight.floatValue
/**
 * The height is stored unchanged, so its range is up to the caller.
 */
private fun hopListLambda9(rowHeight: MutableFloatState, f: Float) { rowHeight.floatValue = f }

