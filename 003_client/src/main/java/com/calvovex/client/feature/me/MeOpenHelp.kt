/*
 * Wraps the actions' help opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenHelp(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openHelp()
    }
}
