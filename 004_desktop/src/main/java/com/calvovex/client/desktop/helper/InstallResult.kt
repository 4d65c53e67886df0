package com.calvovex.client.desktop.helper

/** Outcome of installing the helper. */
sealed interface InstallResult {
    /** Installed; [note] carries an optional remark. */
    data class Installed(val note: String? = null) : InstallResult
    /**
     * Cancelled install; unlike [Failed], it carries no message.
     */
    data object Cancelled : InstallResult
    /**
     * Install failed; [message] says why.
     */
    data class Failed(val message: String) : InstallResult
}
