package com.calvovex.client.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.ui.theme.RobotoMono

// ─── Text field ────────────────────────────────────────────────────────

/**
 * The card-style field with a floating label that sits on the top border — `fieldLine` border and
 * `muted` label at rest, `navy` when focused, `bad` with the [error] text shown below.
 *
 * [leadingIcon] — `muted` 19dp glyph at the start; [placeholder] — shown while [value] is empty;
 * [password] — masks the value and adds an eye toggle; [multiline] — grows from [minHeight] instead of
 * the fixed 52dp single-line height; [onClick] — makes the field read-only and clickable;
 * [forceFocusedLook] — draws the focused look regardless of the real focus; [mono] — the value in
 * Roboto Mono while the [placeholder] keeps the default style; [startWhenIdle] — the field keeps its own
 * value + selection, shows the start of the value while idle, and puts the caret at the start after an
 * external change or a paste.
 */
@Composable
fun NmTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: NmIcon? = null,
    placeholder: String? = null,
    password: Boolean = false,
    multiline: Boolean = false,
    minHeight: Dp = 96.dp,
    error: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    focusRequester: FocusRequester? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    forceFocusedLook: Boolean = false,
    mono: Boolean = false,
    startWhenIdle: Boolean = false,
) {
    val c = Nm.colors
    val valueStyle = if (mono) nmText(12.5f, family = RobotoMono) else NmType.input
    val interaction = remember { MutableInteractionSource() }
    // The same interaction source is passed to whichever BasicTextField is used, so this reflects
    // that field's focus.
    val isFocused = interaction.collectIsFocusedAsState().value
    // The border and label follow the real focus, or the forced focused look.
    val isActive = isFocused || forceFocusedLook
    var showPassword by remember { mutableStateOf(false) }
    // An error outranks focus, both for the border and for the label tint below.
    val borderColor = when {
        error != null -> c.bad
        isActive -> c.navy
        else -> c.fieldLine
    }
    // 1dp at rest, 2dp once active (focus / error).
    val innerBorder = if (isActive || error != null) 2.dp else 1.dp
    val box = RoundedCornerShape(10.dp)
    // Value and selection owned by the field in the `startWhenIdle` mode.
    var tfv by remember { mutableStateOf(TextFieldValue(value, TextRange(0))) }
    // Set after an external value or a paste; the start of the value is then shown until the next edit.
    var fresh by remember { mutableStateOf(true) }
    // A parent value that differs from the field's own text is treated as external. Until the
    // SideEffect adopts it, this composition already renders it with the caret at 0.
    val externalValue = tfv.text != value
    val tfValue = if (externalValue) TextFieldValue(value, TextRange(0)) else tfv
    // Adopt a value set from outside with the caret at the start.
    SideEffect {
        if (startWhenIdle && externalValue) {
            tfv = tfValue
            fresh = true
        }
    }
    // The slice shows while unfocused, or while focused until the first edit after a paste or an
    // external change. An empty value never uses the slice, so the placeholder stays visible.
    // Password fields never get the plain-text slice.
    val showStartSlice = startWhenIdle && value.isNotEmpty() && !password && (!isFocused || fresh || externalValue)

    Column(modifier = modifier.fillMaxWidth()) {
        Box {
            // One decoration serves both branches, so they differ only in value handling and
            // masking.
            val decoration: @Composable (@Composable () -> Unit) -> Unit = { inner ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        // Single-line has a fixed 52dp height; multiline starts at [minHeight] and grows.
                        .then(if (multiline) Modifier.defaultMinSize(minHeight = minHeight) else Modifier.height(52.dp))
                        .clip(box)
                        .background(c.card)
                        .border(innerBorder, borderColor, box)
                        .then(if (onClick != null) Modifier.handCursor().clickable(onClick = onClick) else Modifier)
                        .padding(start = 14.dp, end = 14.dp, top = if (multiline) 14.dp else 0.dp, bottom = if (multiline) 12.dp else 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    // Multiline anchors its icons to the first line; single-line centres them.
                    verticalAlignment = if (multiline) Alignment.Top else Alignment.CenterVertically,
                ) {
                    if (leadingIcon != null) NmIconView(leadingIcon, size = 19.dp, tint = c.muted)
                    Box(Modifier.weight(1f)) {
                        if (value.isEmpty() && placeholder != null) {
                            // Drawn before the inner field, so the field and caret sit on top of
                            // it.
                            Text(placeholder, color = c.faint, maxLines = if (multiline) 4 else 1, style = valueStyle)
                        }
                        // While the start slice shows, the editable text stays mounted but invisible.
                        Box(Modifier.alpha(if (showStartSlice) 0f else 1f)) { inner() }
                        if (showStartSlice) {
                            Text(
                                value,
                                modifier = Modifier.clearAndSetSemantics {},
                                color = c.ink,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = valueStyle,
                            )
                        }
                    }
                    if (password) {
                        // The eye art is missing, so the toggle shows a word; navy while the value shows.
                        Text(
                            if (showPassword) "隐藏" else "显示",
                            modifier = Modifier
                                .clip(CircleShape)
                                .handCursor()
                                .clickable(role = Role.Button) { showPassword = !showPassword }
                                .padding(horizontal = 4.dp),
                            color = if (showPassword) c.navy else c.muted,
                            style = NmType.smallSemi,
                        )
                    }
                    trailing?.invoke()
                }
            }
            if (startWhenIdle) {
                // Read-only whenever [onClick] is set, so taps go to the row's clickable instead
                // of opening the keyboard.
                BasicTextField(
                    value = tfValue,
                    onValueChange = { next ->
                        // A committed insertion of more than one char counts as a paste: show it from the start.
                        val pasted = tfv.composition == null && next.composition == null && insertedLength(tfv.text, next.text) > 1
                        tfv = if (pasted) next.copy(selection = TextRange(0)) else next
                        fresh = pasted
                        // Forward only text changes; the selection stays internal.
                        if (next.text != value) onValueChange(next.text)
                    },
                    modifier = Modifier.fillMaxWidth().then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                    enabled = enabled,
                    readOnly = readOnly || onClick != null,
                    textStyle = valueStyle.copy(
                        color = c.ink,
                        // Multiline uses a 1.55× line height; single-line keeps the style's own.
                        lineHeight = if (multiline) valueStyle.fontSize * 1.55f else valueStyle.lineHeight,
                    ),
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    singleLine = !multiline,
                    visualTransformation = if (password && !showPassword) PasswordVisualTransformation('•') else VisualTransformation.None,
                    interactionSource = interaction,
                    cursorBrush = SolidColor(c.navy),
                    decorationBox = decoration,
                )
            } else {
                // Here the field keeps its own selection.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth().then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                    enabled = enabled,
                    readOnly = readOnly || onClick != null,
                    textStyle = valueStyle.copy(
                        color = c.ink,
                        lineHeight = if (multiline) valueStyle.fontSize * 1.55f else valueStyle.lineHeight,
                    ),
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    singleLine = !multiline,
                    visualTransformation = if (password && !showPassword) PasswordVisualTransformation('•') else VisualTransformation.None,
                    interactionSource = interaction,
                    cursorBrush = SolidColor(c.navy),
                    decorationBox = decoration,
                )
            }
            // Declared last so the label draws over the field's top border.
            val labelStyle = if (isActive) NmType.tinySemi else NmType.tiny
            val labelTint = if (error != null) c.bad else if (isActive) c.navy else c.muted
            // The card-coloured background and 4dp padding blank out the stretch of border behind
            // the label text.
            Text(label, color = labelTint, style = labelStyle,
                modifier = Modifier
                    .offset(x = 10.dp, y = if (isActive) (-9).dp else (-8).dp)
                    .background(c.card).padding(horizontal = 4.dp))
        }
        if (error != null) Text(error, color = c.bad, style = nmText(11.5f), modifier = Modifier.padding(top = 5.dp, start = 4.dp))
    }
}

/**
 * The length of the run inserted into [old] to get [new]: what is left of [new] after the common
 * prefix and the common suffix. Used by [NmTextField] to detect pastes.
 */
fun insertedLength(old: String, new: String): Int {
    // The suffix is searched only past the prefix so the two never overlap. Example: "aa" to "aaa"
    // gives prefix 2, tail 0, length 1; a suffix over the whole strings would give 3 - 2 - 2 = -1.
    val prefix = old.commonPrefixWith(new).length
    val tail = old.substring(prefix).commonSuffixWith(new.substring(prefix)).length
    // The result is never negative, and it is 0 for a pure deletion. Example: "abc" to "aXYZc", a
    // selection replaced, gives 5 - 1 - 1 = 3.
    return new.length - prefix - tail
}

// ─── Chip ──────────────────────────────────────────────────────────────

/**
 * A selectable pill with 8dp corners, 32dp tall: card fill + `fieldLine` hairline at rest,
 * `tint` fill + `liveLine` border + `navyDeep` content when [selected]. The [icon] defaults to
 * a check while selected.
 */
@Composable
fun NmChip(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, icon: NmIcon? = if (selected) NmIcon.Check else null) {
    val c = Nm.colors
    val pill = RoundedCornerShape(8.dp)
    Row(
        modifier = modifier
            .height(32.dp)
            .clip(pill)
            .background(if (selected) c.tint else c.card)
            .border(1.dp, if (selected) c.liveLine else c.fieldLine, pill)
            .handCursor()
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) NmIconView(icon, size = 15.dp, tint = if (selected) c.navyDeep else c.text)
        Text(text, color = if (selected) c.navyDeep else c.text,
            style = if (selected) NmType.noteBold else NmType.note.copy(fontWeight = FontWeight.Medium),
            maxLines = 1, softWrap = false)
    }
}

// ─── Switch / radio ────────────────────────────────────────────────────

/**
 * A 38×22 toggle: the track animates from `fieldLine` to `navy`, a white 16dp knob slides from
 * 3dp to 19dp. A disabled switch draws its track at half alpha; with [onCheckedChange] null it is
 * not clickable.
 */
@Composable
fun NmSwitch(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val c = Nm.colors
    val track by animateColorAsState(if (checked) c.navy else c.fieldLine, label = "sw")
    // Knob travel keeps 3dp of track on each side. Example: 3 + 16 + 3 = 22 in height and 19 + 16
    // + 3 = 38 in width.
    val knob by animateDpAsState(if (checked) 19.dp else 3.dp, label = "knob")
    Box(
        modifier
            .size(38.dp, 22.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(if (enabled) track else track.copy(alpha = 0.5f))
            .then(if (onCheckedChange != null) Modifier.handCursor(enabled).clickable(enabled = enabled, role = Role.Switch) { onCheckedChange(!checked) } else Modifier),
    ) {
        Box(
            Modifier
                .offset(x = knob, y = 3.dp)
                .size(16.dp)
                .clip(CircleShape)
                .background(Color.White),
        )
    }
}

/** A single radio ring (`navy` ring + filled dot when [selected]). */
@Composable
fun NmRadio(selected: Boolean, modifier: Modifier = Modifier) {
    val c = Nm.colors
    Box(
        modifier
            .size(18.dp)
            .clip(CircleShape)
            .border(2.dp, if (selected) c.navy else c.radioLine, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // No click handling here; any click behaviour comes from [modifier].
        if (selected) Box(Modifier.size(8.dp).clip(CircleShape).background(c.navy))
    }
}

/** A square check box (checked = `navy` fill + white check). */
@Composable
fun NmCheckbox(checked: Boolean, modifier: Modifier = Modifier) {
    val c = Nm.colors
    val box = RoundedCornerShape(5.dp)
    Box(
        modifier
            .size(18.dp)
            .clip(box)
            .background(if (checked) c.navy else Color.Transparent)
            .border(2.dp, if (checked) c.navy else c.radioLine, box),
        contentAlignment = Alignment.Center,
    ) {
        // No click handling here; any click behaviour comes from [modifier].
        if (checked) NmIconView(NmIcon.Check, size = 12.dp, tint = Color.White, stroke = 3.2f)
    }
}
