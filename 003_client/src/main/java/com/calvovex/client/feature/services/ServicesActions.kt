/*
 * Implementers override only the events they handle; any callback left alone silently ignores its
 * event, so a caller needs no null checks.
 */
package com.calvovex.client.feature.services

import com.calvovex.client.core.engine.ConnectTarget

// Внешние события экрана. Дефолты — пустые тела.
interface ServicesActions {
    fun connect(target: ConnectTarget) {}
    fun cancel() {}
    fun disconnect() {}
    fun check(target: ConnectTarget) {}
    fun checkAndReport(target: ConnectTarget) {}
    fun openService(id: String) {}
    fun refresh() {}
    fun openNotices() {}
    fun swapTarget() {}
    fun applyPending() {}
    fun dismissUpdate() {}
    fun openLineHistory(serviceId: String) {}
    /**
     * Unlike the other service-scoped callbacks, serviceId may be null here, so a ticket can start
     * without a service.
     */
    fun newTicket(serviceId: String?) {}
    fun addRelay(serviceId: String) {}
    fun dismissRelayTip() {}
    fun openImport() {}
    fun switchAccount() {}
}
