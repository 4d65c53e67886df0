/*
 * Four install results: success, cancellation, failure with optional detail, or a simulated
 * install.
 */
package com.calvovex.client.core.update

/** Итог установки. */
sealed interface InstallOutcome {
    data object Success : InstallOutcome
    data object Cancelled : InstallOutcome
    data class Failed(val detail: String?) : InstallOutcome
    data object Simulated : InstallOutcome   // установка сымитирована
}
