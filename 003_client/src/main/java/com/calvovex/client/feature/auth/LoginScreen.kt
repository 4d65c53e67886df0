/*
 * Implements password sign-in as a stateful route plus a stateless page. LoginRouteScreen holds
 * the LoginUi form state, the dialog flags and a coroutine scope; LoginScreen only draws a LoginUi
 * and reports edits and taps through callbacks. Submitting validates both fields, marks the form
 * busy and calls graph.session.login. A TwoFactor result goes to onTotpRequired, and an
 * ApiException becomes either a snackbar or a password error. The forgot-password and passkey
 * dialogs hand their MutableState holders to submitForgotPassword and submitPasskeyLogin, both
 * launched in the same scope.
 */
package com.calvovex.client.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Logo
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.StatusBarSpacer
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.common_cancel
import com.calvovex.client.resources.forgot_send
import com.calvovex.client.resources.forgot_sent
import com.calvovex.client.resources.forgot_sub
import com.calvovex.client.resources.forgot_title
import com.calvovex.client.resources.login_email
import com.calvovex.client.resources.login_email_required
import com.calvovex.client.resources.login_failed_network
import com.calvovex.client.resources.login_forgot
import com.calvovex.client.resources.login_google_cap
import com.calvovex.client.resources.login_lead
import com.calvovex.client.resources.login_no_account
import com.calvovex.client.resources.login_or
import com.calvovex.client.resources.login_passkey
import com.calvovex.client.resources.login_password
import com.calvovex.client.resources.login_password_required
import com.calvovex.client.resources.login_privacy
import com.calvovex.client.resources.login_submit
import com.calvovex.client.resources.login_terms
import com.calvovex.client.resources.login_terms_and
import com.calvovex.client.resources.login_terms_prefix
import com.calvovex.client.resources.login_title
import com.calvovex.client.resources.passkey_account
import com.calvovex.client.resources.passkey_continue
import com.calvovex.client.resources.passkey_text
import com.calvovex.client.resources.passkey_text_desktop
import com.calvovex.client.resources.passkey_text_ios
import com.calvovex.client.resources.passkey_title
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** The passkey prompt's text, in the host's device words. */
private val passkeyText = DeviceRes(Res.string.passkey_text, Res.string.passkey_text_desktop, Res.string.passkey_text_ios)

/**
 * Password sign-in with the forgot-password and passkey dialogs. A two-factor account goes on to
 * [onTotpRequired]; a finished sign-in needs nothing here, since the signed-in session replaces
 * the pre-login stack. [onOpenSite] opens a site page by its path ("website", "terms", "privacy").
 */
@Composable
fun LoginRouteScreen(onTotpRequired: (String, String) -> Unit, onOpenSite: (String) -> Unit) {
    // graph supplies the session and the snackbar. The remembered scope ties the launched requests
    // to this composable, so they are cancelled when it leaves composition.
    val graph = LocalAppGraph.current
    val scope = rememberCoroutineScope()
    // ui is a delegated state var, so a write from a coroutine recomposes the page, and later
    // reads see the newest value.
    var ui by remember { mutableStateOf(LoginUi()) }
    // passkeyBusy, forgotEmail, forgotError and forgotBusy are kept as MutableState objects, not
    // delegated vars. That way the holder itself, not a copied value, is handed to the helpers
    // below.
    val passkeyBusy = remember { mutableStateOf(false) }
    // forgot and passkey only decide whether their dialog is composed. Closing a dialog removes it
    // from composition but does not cancel a request already launched in scope.
    var forgot by remember { mutableStateOf(false) }
    var passkey by remember { mutableStateOf(false) }
    val forgotEmail = remember { mutableStateOf("") }
    val forgotError = remember { mutableStateOf<String?>(null) }
    val forgotBusy = remember { mutableStateOf(false) }
    // These strings are resolved here because stringResource is composable and cannot be called
    // inside the click handlers or coroutines that show them.
    val emailRequired = stringResource(Res.string.login_email_required)
    val passwordRequired = stringResource(Res.string.login_password_required)
    val networkText = stringResource(Res.string.login_failed_network)
    val sent = stringResource(Res.string.forgot_sent)

    // Done needs nothing: the session turns SignedIn and the app leaves this screen.
    fun handle(onTwoFactor: (String, String) -> Unit, step: LoginStep) {
        // handle takes the callback as a parameter, so the passkey path can reuse it as ::handle.
        if (step is LoginStep.TwoFactor) onTwoFactor(step.challenge, step.email)
    }

    fun submit() {
        // The email is trimmed before it is checked and sent; the password is used exactly as
        // typed, so surrounding spaces count.
        val email = ui.email.trim()
        val password = ui.password
        // Both errors are set in one copy. An empty email and an empty password are reported
        // together, and a filled field has its old error cleared.
        ui = ui.copy(
            emailError = if (email.isEmpty()) emailRequired else null,
            passwordError = if (password.isEmpty()) passwordRequired else null,
        )
        // The busy check comes after validation. A second Done or tap during a request still
        // refreshes the errors, but it never starts a second login.
        if (email.isEmpty() || password.isEmpty() || ui.busy) return
        // busy is set synchronously before launch, so a tap arriving before the coroutine runs
        // already sees it.
        ui = ui.copy(busy = true)
        scope.launch {
            // A refused password shows under its field; no network goes to the snackbar.
            try {
                handle(onTotpRequired, graph.session.login(email, password))
            } catch (e: ApiException) {
                if (e.offline) graph.snackbar.showSnackbar(networkText) else ui = ui.copy(passwordError = e.message)
            } finally {
                // finally clears busy after success, after an ApiException and after any other
                // exception. Because ui is read again here, text typed during the request is kept.
                ui = ui.copy(busy = false)
            }
        }
    }

    // passkeyBusy lives outside ui, so it is merged into the copy passed down on every
    // recomposition; the stored ui never carries it.
    LoginScreen(
        ui = ui.copy(passkeyBusy = passkeyBusy.value),
        onEmail = { ui = ui.copy(email = it, emailError = null) },
        onPassword = { ui = ui.copy(password = it, passwordError = null) },
        onSubmit = ::submit,
        onForgot = {
            forgotEmail.value = ui.email.trim()
            forgotError.value = null
            forgot = true
        },
        onPasskey = { passkey = true },
        onOpenSite = onOpenSite,
    )

    if (forgot) {
        // The field in extra edits forgotEmail and clears forgotError on each keystroke, as the
        // main fields do with their own errors.
        NmConfirmDialog(
            title = stringResource(Res.string.forgot_title),
            text = stringResource(Res.string.forgot_sub),
            confirmText = stringResource(Res.string.forgot_send),
            onConfirm = {
                if (!forgotBusy.value) {
                    // forgotBusy is set before launching and checked above, so repeated confirm
                    // taps send only one request at a time. submitForgotPassword receives the
                    // close callback, the email, the sent text and the error and busy holders.
                    forgotBusy.value = true
                    scope.launch { submitForgotPassword(graph, { forgot = false }, forgotEmail, sent, forgotError, forgotBusy) }
                }
            },
            onDismiss = { forgot = false },
            dismissText = stringResource(Res.string.common_cancel),
            extra = {
                NmTextField(
                    forgotEmail.value, { forgotEmail.value = it; forgotError.value = null },
                    label = stringResource(Res.string.login_email),
                    modifier = Modifier.padding(top = 14.dp),
                    leadingIcon = NmIcon.User,
                    error = forgotError.value,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
            },
        )
    }

    if (passkey) {
        // Confirming closes the dialog before it marks passkeyBusy and launches, so the prompt is
        // gone while the passkey button shows its loading state.
        NmConfirmDialog(
            title = stringResource(Res.string.passkey_title),
            text = deviceString(passkeyText),
            confirmText = stringResource(Res.string.passkey_continue),
            onConfirm = {
                passkey = false
                passkeyBusy.value = true
                scope.launch { submitPasskeyLogin(graph, onTotpRequired, passkeyBusy, ::handle) }
            },
            onDismiss = { passkey = false },
            dismissText = stringResource(Res.string.common_cancel),
            extra = passkeyRow,
        )
    }
}

/** The sign-in page: logo, the two fields, sign-in, passkey, and the site links under them. */
@Composable
fun LoginScreen(
    ui: LoginUi,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onSubmit: () -> Unit,
    onForgot: () -> Unit,
    onPasskey: () -> Unit,
    onOpenSite: (String) -> Unit,
) {
    // LoginScreen reads nothing but ui and calls only the given callbacks; all its state lives in
    // the caller.
    val c = Nm.colors
    // The whole page scrolls, so the status-bar spacer and the logo scroll away with the form on
    // short screens.
    Column(
        Modifier.fillMaxSize().background(c.paper).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
    ) {
        StatusBarSpacer()
        Logo(height = 24.dp, modifier = Modifier.padding(top = 36.dp))
        Text(stringResource(Res.string.login_title), Modifier.padding(top = 28.dp), color = c.ink, style = NmType.title)
        Text(stringResource(Res.string.login_lead), Modifier.padding(top = 6.dp), color = c.muted, style = NmType.note)
        // No keyboardActions are given, so ImeAction.Next uses its default action and moves focus
        // on to the password field.
        NmTextField(
            ui.email, onEmail,
            label = stringResource(Res.string.login_email),
            modifier = Modifier.padding(top = 24.dp),
            leadingIcon = NmIcon.User,
            error = ui.emailError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        )
        // Done runs onSubmit, which goes through the same validation and busy guard as the sign-in
        // button.
        NmTextField(
            ui.password, onPassword,
            label = stringResource(Res.string.login_password),
            modifier = Modifier.padding(top = 16.dp),
            leadingIcon = NmIcon.Lock,
            password = true,
            error = ui.passwordError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        )
        // contentAlignment CenterEnd puts the forgot link at the right edge, under the password
        // field.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.CenterEnd) {
            TextLink(stringResource(Res.string.login_forgot), onForgot)
        }
        NmButton(
            stringResource(Res.string.login_submit), onSubmit,
            modifier = Modifier.padding(top = 14.dp),
            block = true,
            loading = ui.busy,
        )
        // "or" between two hairlines
        Row(
            Modifier.fillMaxWidth().padding(vertical = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both hairlines take weight(1f), so they split the width left beside the "or" text
            // evenly and keep it centred.
            Box(Modifier.weight(1f).height(1.dp).background(c.line))
            Text(stringResource(Res.string.login_or), color = c.faint, style = NmType.small)
            Box(Modifier.weight(1f).height(1.dp).background(c.line))
        }
        // Its loading follows passkeyBusy, not busy, so the two sign-in paths show their progress
        // separately.
        NmButton(
            stringResource(Res.string.login_passkey), onPasskey,
            style = BtnStyle.Ghost,
            icon = NmIcon.Key,
            block = true,
            loading = ui.passkeyBusy,
        )
        NoteRow(stringResource(Res.string.login_google_cap), Modifier.padding(top = 18.dp))
        TextLink(stringResource(Res.string.login_no_account), { onOpenSite("website") }, Modifier.padding(top = 10.dp))
        // FlowRow lets the four pieces of the terms sentence wrap onto a new line as whole units
        // when they do not fit in one row.
        FlowRow(Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 24.dp), verticalArrangement = Arrangement.Center) {
            Text(stringResource(Res.string.login_terms_prefix), color = c.muted, style = NmType.note)
            TextLink(stringResource(Res.string.login_terms), { onOpenSite("terms") })
            Text(stringResource(Res.string.login_terms_and), color = c.muted, style = NmType.note)
            TextLink(stringResource(Res.string.login_privacy), { onOpenSite("privacy") })
        }
    }
}

// Confirm-dialog content: a key icon next to the passkey account label.
private val passkeyRow: @Composable ColumnScope.() -> Unit = {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Nm.colors.soft).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { NmIconView(NmIcon.Key, size = 18.dp, tint = Nm.colors.navy); Text(stringResource(Res.string.passkey_account), color = Nm.colors.ink, style = NmType.bodyMedium) }
}
