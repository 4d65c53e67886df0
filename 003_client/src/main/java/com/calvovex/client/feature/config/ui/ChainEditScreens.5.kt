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

@Composable
private fun SearchBox(value: String, onValue: (String) -> Unit, modifier: Modifier = Modifier) {
    val c = Nm.colors
    val shape = RoundedCornerShape(10.dp)
    // The field is controlled: it shows only the value passed in, so the caller must store what
    // onValue reports or typing has no visible effect.
    BasicTextField(
        value = value, onValueChange = onValue,
        textStyle = NmType.body.copy(color = c.ink),
        singleLine = true,
        cursorBrush = SolidColor(c.navy),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        modifier = modifier.fillMaxWidth(),
        decorationBox = { inner ->
            Row(
                modifier = Modifier
                    .clip(shape).background(c.bgSoft)
                    .padding(horizontal = NmSpace.md, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NmIconView(NmIcon.Search, modifier = Modifier.size(16.dp), tint = c.inkTertiary)
                Spacer(Modifier.width(NmSpace.sm))
                // Weight 1 gives the text area all the width left after the icon and spacer.
                Box(Modifier.weight(1f)) {
                    // The hint is drawn only while the value is empty, and it is drawn before
                    // inner() so the text field sits on top of it inside the same Box.
                    if (value.isEmpty()) Text("搜索", style = NmType.body, color = c.inkTertiary)
                    inner()
                }
            }
        },
    )
}

// Accessors for the delegated state of the hop list.
private fun hopListLambda0(current: State<List<HopRow>>): List<HopRow> = current.value
private fun hopListLambda2(dragKey: MutableState<String?>): String? = dragKey.value
/**
 * Writing the state makes every composable that reads it recompose.
 */
private fun hopListLambda3(dragKey: MutableState<String?>, s: String?) { dragKey.value = s }
/**
 * Float states keep the drag offset and row height as primitive floats, avoiding boxing on every
 * drag update.
 */
private fun hopListLambda5(dragOffset: MutableFloatState): Float = dragOffset.floatValue
private fun hopListLambda6(dragOffset: MutableFloatState, f: Float) { dragOffset.floatValue = f }
private fun hopListLambda8(rowHeight: MutableFloatState): Float = rowHeight.floatValue
private fun hopListLambda9(rowHeight: MutableFloatState, f: Float) { rowHeight.floatValue = f }

@Composable
private fun chainEditScreenLambda0(actions: ChainEditActions, state: ChainEditState) {
    BottomActionBar {
        // Both buttons take weight 1, so the bar is split evenly; each shows its own loading flag
        // from state.
        NmButton(stringResource(Res.string.config_test_first), actions.onTest,
            style = BtnStyle.Ghost, icon = NmIcon.Pulse, loading = state.testing,
            modifier = Modifier.weight(1f))
        NmButton(stringResource(Res.string.config_save), actions.onSave,
            loading = state.saving,
            modifier = Modifier.weight(1f))
    }
}
