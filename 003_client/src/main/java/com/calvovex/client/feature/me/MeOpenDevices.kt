/*
 * Wraps the actions' devices opener as a no-argument function object.
 */
package com.calvovex.client.feature.me

internal class MeOpenDevices(private val actions: MeActions) : () -> Unit {
    override fun invoke() {
        actions.openDevices()
    }
}
