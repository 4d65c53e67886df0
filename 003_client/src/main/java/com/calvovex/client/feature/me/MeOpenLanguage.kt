/*
 * Wraps the actions' language opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenLanguage(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openLanguage()
    }
}
