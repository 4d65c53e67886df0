package com.calvovex.client.feature.auth

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.session.LoginStep

// handle is LoginRouteScreen's local step handler, passed in since it is not reachable from here
internal suspend fun submitPasskeyLogin(
    graph: AppGraph,
    onTwoFactor: (String, String) -> Unit,
    passkeyBusy: MutableState<Boolean>,
    handle: ((String, String) -> Unit, LoginStep) -> Unit
) {
    try {
        val step =
            graph.session.passkey()
        handle(onTwoFactor, step)
    } catch (e: ApiException) {
        // Only ApiException reaches the snackbar; any other exception propagates to the caller.
        graph.snackbar.showSnackbar(e.message)
    } finally {
        // Reset even if passkey() or handle throws, so the passkey action becomes usable again.
        passkeyBusy.value = false
    }
}
