/*
 * Zero-argument callback that opens the notices screen through the services actions.
 */
package com.calvovex.client.feature.services

class FailurePanelOpenNotices(private val actions: ServicesActions) :
    () -> Unit {
    override fun invoke() {
        actions.openNotices()
    }
}
