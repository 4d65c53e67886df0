/*
 * Callbacks for the detail screen. Each one does nothing by default, so an implementer overrides
 * only the ones it needs.
 */
package com.calvovex.client.feature.detail

/** 详情页交互回调（默认空实现）。 */
interface DetailActions {
    fun back() {}

    fun copyIp(ip: String) {}

    fun connect() {}

    fun disconnect() {}

    fun export() {}

    fun check() {}

    fun ticket() {}

    fun addRelay() {}

    fun openWeb(url: String?) {}

    fun refresh() {}
}
