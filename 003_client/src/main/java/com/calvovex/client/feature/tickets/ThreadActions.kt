/*
 * Callbacks a ticket thread screen invokes for navigation, retrying, copying, and composing and
 * sending replies.
 */
package com.calvovex.client.feature.tickets

internal interface ThreadActions {
    fun back()
    fun retry()
    fun openReport(reportNo: String)
    fun copyNumber()
    fun newTicket()
    fun attach()
    fun setText(text: String)
    fun removeReport()
    fun removeShot(shot: Shot)
    fun send()
}
