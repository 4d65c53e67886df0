/*
 * Zero-argument callback that asks the services actions to swap targets.
 */
package com.calvovex.client.feature.services

class ServicesScreenSwapTarget(private val actions: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        actions.swapTarget()
    }
}
