/*
 * Wraps the actions' appearance screen opener as a no-argument function.
 */
package com.calvovex.client.feature.me

internal class MeOpenAppearance(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openAppearance()
    }
}
