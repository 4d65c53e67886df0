package com.calvovex.client.feature.services

/**
 * Empty-state callback; each call forwards to the receiver's refresh.
 */
class EmptyServicesRefresh(private val receiver: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
