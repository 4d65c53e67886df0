/*
 * Wraps the actions' demo opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenDemo(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openDemo()
    }
}
