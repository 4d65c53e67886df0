/*
 * Zero-argument callback that asks the services actions for a refresh.
 */
package com.calvovex.client.feature.services

class EmptyServicesRefresh(private val actions: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        actions.refresh()
    }
}
