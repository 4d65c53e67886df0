/*
 * Zero-argument callback that opens the import flow through the services actions.
 */
package com.calvovex.client.feature.services

class EmptyServicesOpenImport(private val actions: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        actions.openImport()
    }
}
