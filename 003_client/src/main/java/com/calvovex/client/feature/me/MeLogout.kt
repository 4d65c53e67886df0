/*
 * Wraps the actions' logout call as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeLogout(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.logout()
    }
}
