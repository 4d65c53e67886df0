/*
 * Wraps the actions' privacy opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenPrivacy(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openPrivacy()
    }
}
