package com.calvovex.client.feature.services

/**
 * Body callback; each invocation forwards only to the receiver's refresh.
 */
class ServicesBodyRefresh(private val receiver: ServicesActions) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
