package com.calvovex.client.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.platform.HostKind
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One NmConfirmDialog layer shown before the system's own privilege
 * prompt, explaining what the following password / confirmation
 * request is for.
 */
class HelperConsent {
    class Ask(val title: String, val text: String) {
        internal val answer = CompletableDeferred<Boolean>()
    }

    private val _pending = MutableStateFlow<Ask?>(null)
    val pending: StateFlow<Ask?> = _pending.asStateFlow()

    /** Suspends until the user answers the dialog layer. A second
     *  ask while one is pending resolves the first as false. */
    suspend fun ask(title: String, text: String): Boolean {
        val a = Ask(title, text)
        // Resolves the earlier caller as refused, so it is not left suspended forever once its
        // dialog is replaced.
        _pending.value?.answer?.complete(false)
        _pending.value = a
        return try {
            a.answer.await()
        } finally {
            // Clears the slot only if it still holds this ask. A newer ask that replaced it stays
            // visible, and a cancelled caller still takes its own dialog down.
            _pending.compareAndSet(a, null)
        }
    }

    fun answer(ok: Boolean) {
        // Does nothing when no ask is pending. A second answer is ignored because the deferred
        // completes only once.
        _pending.value?.answer?.complete(ok)
    }
}

/** Consent copy for [kind], or null when no consent dialog is needed
 *  for this host and helper state. [st] picks "install" vs "update"
 *  wording on macOS and Windows. */
fun helperAsk(kind: HostKind, st: HelperState): Pair<String, String>? = when (kind) {
    HostKind.Macos -> when (st) {
        is HelperState.Ready -> null
        is HelperState.Outdated -> DesktopStrings.ASK_UPDATE_TITLE to DesktopStrings.ASK_UPDATE_MAC
        else -> DesktopStrings.ASK_INSTALL_TITLE to DesktopStrings.ASK_INSTALL_MAC
    }
    // On Linux only these three states ask first. Any other state shows no dialog.
    HostKind.Linux -> when (st) {
        is HelperState.NotRunning ->
            DesktopStrings.ASK_LINUX_START_TITLE to DesktopStrings.ASK_LINUX_START
        is HelperState.Forbidden ->
            DesktopStrings.ASK_LINUX_GROUP_TITLE to DesktopStrings.ASK_LINUX_GROUP
        is HelperState.Outdated ->
            DesktopStrings.ASK_LINUX_RESTART_TITLE to DesktopStrings.ASK_LINUX_RESTART
        else -> null
    }
    HostKind.Windows -> when (st) {
        is HelperState.Ready -> null
        is HelperState.Outdated ->
            DesktopStrings.ASK_UPDATE_TITLE to DesktopStrings.ASK_UPDATE_WINDOWS
        else -> DesktopStrings.ASK_INSTALL_TITLE to DesktopStrings.ASK_INSTALL_WINDOWS
    }
    else -> null
}

@Composable
fun HelperConsentDialog(consent: HelperConsent, appearance: Appearance) {
    val ask = consent.pending.collectAsState().value ?: return
    CalvoVexTheme(appearance) {
        // Dismissing the dialog counts as a refusal, just like pressing cancel.
        NmConfirmDialog(
            title = ask.title,
            text = ask.text,
            confirmText = DesktopStrings.ASK_CONTINUE,
            onConfirm = { consent.answer(true) },
            onDismiss = { consent.answer(false) },
            dismissText = DesktopStrings.ASK_CANCEL,
        )
    }
}
