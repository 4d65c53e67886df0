/*
 * Signs the session out locally through the session's local sign-out call.
 */
package com.calvovex.client

/** Local sign-out only. */
internal class SignOutLaunchBlock(private val graph: AppGraph) {
    suspend operator fun invoke() {
        graph.session.signOutLocal()
    }
}
