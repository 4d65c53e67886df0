/*
 * Wraps ThreadActions.openReport in a function value that takes the report id string.
 */
package com.calvovex.client.feature.tickets

internal class OpenReportAction(private val actions: ThreadActions): (String) -> Unit {
    override fun invoke(reportId: String) {
        actions.openReport(reportId)
    }
}
