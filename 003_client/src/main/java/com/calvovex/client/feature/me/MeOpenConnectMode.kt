/*
 * Wraps the actions' connect-mode opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenConnectMode(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openConnectMode()
    }
}
