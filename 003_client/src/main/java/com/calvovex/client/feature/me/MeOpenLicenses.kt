/*
 * Wraps the actions' licenses opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenLicenses(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openLicenses()
    }
}
