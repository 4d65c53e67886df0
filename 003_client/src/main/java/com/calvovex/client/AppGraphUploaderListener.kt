/*
 * Takes upload outcomes from the diagnostics uploader and sends each one to the graph's report
 * store, keyed by client report id.
 */
package com.calvovex.client

import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.queue.DiagUploader

internal class AppGraphUploaderListener(private val graph: AppGraph) : DiagUploader.Listener {

  override fun reportUploaded(clientReportId: String, receipt: ReportReceipt) {
    graph.reports.onUploaded(clientReportId, receipt)
  }

  /**
   * Rejected and delayed both carry a message but go to separate store handlers.
   */
  override fun reportRejected(clientReportId: String, message: String) {
    graph.reports.onRejected(clientReportId, message)
  }

  override fun reportDelayed(clientReportId: String, message: String) {
    graph.reports.onDelayed(clientReportId, message)
  }
}
