/*
 * Adapts the actions' setAutostart to a one-argument function, forwarding the value.
 */
package com.calvovex.client.feature.me

internal class MeSetAutostart(private val actions: MeActions) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        actions.setAutostart(value)
    }
}
