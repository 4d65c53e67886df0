package com.calvovex.client.feature.services

/**
 * Screen callback that forwards each invocation to the receiver's openNotices.
 */
class ServicesScreenOpenNotices(private val receiver: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        receiver.openNotices()
    }
}
