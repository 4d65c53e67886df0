/*
 * Requests a password reset for the entered email; on success it calls onDismiss and shows the
 * reply in the snackbar, on ApiException it sets the error text, and it always resets busyState.
 */
package com.calvovex.client.feature.auth

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException

internal suspend fun submitForgotPassword(
    graph: AppGraph,
    onDismiss: () -> Unit,
    emailState: MutableState<String>,
    sent: String,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>
) {
    try {
        val msg =
            graph.session.forgotPassword(emailState.value)
        onDismiss()
        // A blank reply is replaced by the sent text.
        graph
            .snackbar
            .showSnackbar(msg.ifBlank { sent })
    } catch (e: ApiException) {
        errorState.value = e.message
    } finally {
        busyState.value = false
    }
}
