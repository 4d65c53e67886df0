package com.calvovex.client.feature.services

/**
 * Zero-argument callback that starts a services refresh via the tab actions.
 */
class ServicesTabRefresh(private val actions: ServicesTabActions) : () -> Unit {
    override fun invoke() {
        actions.refresh()
    }
}
