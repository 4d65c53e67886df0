/*
 * Callbacks a new-ticket form invokes to edit its fields, attach a report or screenshots, open
 * links, submit or close.
 */
package com.calvovex.client.feature.tickets

// ---- Actions ----

internal interface TicketNewActions {
    fun close()
    fun pickService()
    fun setProblem(p: Problem)
    fun setSubject(s: String)
    fun setContent(s: String)
    fun setSite(s: String)
    fun removeReport()
    fun attachReport()
    fun addShots()
    fun removeShot(shot: Shot)
    fun openUrl(url: String)
    fun submit()
}
