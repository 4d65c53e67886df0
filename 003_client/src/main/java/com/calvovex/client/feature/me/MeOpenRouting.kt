/*
 * Wraps the actions' routing opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenRouting(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openRouting()
    }
}
