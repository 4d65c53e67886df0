/*
 * Zero-argument callback that dismisses the update notice through the services actions.
 */
package com.calvovex.client.feature.services

class ServicesScreenDismissUpdate(private val actions: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        actions.dismissUpdate()
    }
}
