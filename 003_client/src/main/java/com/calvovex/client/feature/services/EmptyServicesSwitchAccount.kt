/*
 * Zero-argument callback that starts the account-switch step through the services actions.
 */
package com.calvovex.client.feature.services

class EmptyServicesSwitchAccount(private val actions: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        actions.switchAccount()
    }
}
