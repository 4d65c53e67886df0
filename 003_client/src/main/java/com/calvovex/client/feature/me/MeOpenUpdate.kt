/*
 * Wraps the actions' update opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenUpdate(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openUpdate()
    }
}
