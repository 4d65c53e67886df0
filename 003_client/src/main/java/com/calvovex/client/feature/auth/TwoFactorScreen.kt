/*
 * Shows the second sign-in step: one field that takes either the authenticator code or a recovery
 * code, a link that switches between the two modes, and a submit button. Local state holds the
 * mode, the input, the last server error and a busy flag. submit sets busy, calls
 * graph.session.twoFactor on a coroutine, puts an ApiException message under the field and clears
 * busy when the call ends. This screen takes no action when the call succeeds.
 */
package com.calvovex.client.feature.auth

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.tfa_code_desc
import com.calvovex.client.resources.tfa_hint
import com.calvovex.client.resources.tfa_lead
import com.calvovex.client.resources.tfa_note
import com.calvovex.client.resources.tfa_note_desktop
import com.calvovex.client.resources.tfa_note_ios
import com.calvovex.client.resources.tfa_recovery_label
import com.calvovex.client.resources.tfa_recovery_lead
import com.calvovex.client.resources.tfa_recovery_placeholder
import com.calvovex.client.resources.tfa_submit
import com.calvovex.client.resources.tfa_title
import com.calvovex.client.resources.tfa_use_code
import com.calvovex.client.resources.tfa_use_recovery
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** Where the authenticator lives, in the host's device words. */
private val tfaNote = DeviceRes(Res.string.tfa_note, Res.string.tfa_note_desktop, Res.string.tfa_note_ios)

/**
 * Second sign-in step for [challenge]: the authenticator's code, or one recovery code instead.
 * A finished sign-in needs nothing here; [onBack] returns to the login page.
 */
@Composable
fun TwoFactorRouteScreen(challenge: String, email: String, onBack: () -> Unit) {
    val graph = LocalAppGraph.current
    val scope = rememberCoroutineScope()
    // recovery picks the mode, and with it the argument slot of twoFactor, the label, the icon,
    // the keyboard and which hint rows show.
    var recovery by remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    // Holds the last server message; any edit and any mode switch clear it, so an old message
    // never sits under new input.
    var error by remember { mutableStateOf<String?>(null) }
    // Blocks a second submit while a call is in flight and drives the button's loading state.
    var busy by remember { mutableStateOf(false) }

    fun submit() {
        val value = input.trim()
        // The Done key also lands here, so this check guards keyboard submits as well as the
        // button; blank input or a running call returns early.
        if (value.isEmpty() || busy) return
        // busy is set before the launch, so two quick taps cannot both start a call.
        busy = true
        scope.launch {
            // The server's message (wrong code, expired, locked) shows under the field.
            try {
                // A code goes in the second argument and a recovery code in the third, with the
                // other null; for example, "123456" in code mode becomes twoFactor(challenge,
                // "123456", null).
                if (recovery) graph.session.twoFactor(challenge, null, value) else graph.session.twoFactor(challenge, value, null)
            } catch (e: ApiException) {
                // Only ApiException is caught. If it has no message, error becomes null and no
                // message shows.
                error = e.message
            } finally {
                // finally runs on success, on an ApiException and on any other failure or
                // cancellation, so the button never stays in its loading state.
                busy = false
            }
        }
    }

    val c = Nm.colors
    NmPage(title = stringResource(Res.string.tfa_title), onBack = onBack) {
        Text(stringResource(Res.string.tfa_lead), color = c.text, style = NmType.body)
        Text(email, Modifier.padding(top = 2.dp), color = c.muted, style = NmType.small)
        if (recovery) {
            Text(stringResource(Res.string.tfa_recovery_lead), Modifier.padding(top = 20.dp), color = c.muted, style = NmType.note)
        }
        NmTextField(
            input, { input = it; error = null },
            label = stringResource(if (recovery) Res.string.tfa_recovery_label else Res.string.tfa_code_desc),
            modifier = Modifier.padding(top = 16.dp),
            leadingIcon = if (recovery) NmIcon.Key else NmIcon.Lock,
            placeholder = if (recovery) stringResource(Res.string.tfa_recovery_placeholder) else null,
            error = error,
            keyboardOptions = KeyboardOptions(
                keyboardType = if (recovery) KeyboardType.Ascii else KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            mono = true,
        )
        if (!recovery) NoteRow(stringResource(Res.string.tfa_hint), Modifier.padding(top = 10.dp))
        NmButton(
            stringResource(Res.string.tfa_submit), ::submit,
            modifier = Modifier.padding(top = 20.dp),
            block = true,
            enabled = input.isNotBlank(),
            loading = busy,
        )
        // Switching mode empties the input and the error, so text typed for one mode is never sent
        // in the other.
        TextLink(
            stringResource(if (recovery) Res.string.tfa_use_code else Res.string.tfa_use_recovery),
            { recovery = !recovery; input = ""; error = null },
            Modifier.padding(top = 14.dp),
        )
        NoteRow(deviceString(tfaNote), Modifier.padding(top = 20.dp))
    }
}
