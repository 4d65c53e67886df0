package com.calvovex.client.desktop.helper

/**
 * Runtime state of the helper as the UI sees it.
 */
sealed interface HelperState {
    /** Connected, with the helper's `hello` response. */
    data class Ready(val hello: HelloResult) : HelperState

    /** Connected, but `hello` does not match what this app requires; [why] explains the mismatch. */
    data class Outdated(val hello: HelloResult, val why: String) : HelperState

    /** The helper could not be reached. */
    data class NotRunning(val message: String) : HelperState

    /** The helper refused the connection. */
    data class Forbidden(val message: String) : HelperState

    /** Unrecoverable error. */
    data class Broken(val message: String) : HelperState
}
