package com.calvovex.client.core.diag

import com.calvovex.client.diagnostics.model.ReportUpload

/**
 * A built report submission for one service. The [clientReportId] is taken from the [upload].
 */
data class ReportDraft(
    val serviceId: String,
    val upload: ReportUpload,
) {
    /**
     * Not a constructor property, so equals, hashCode and copy ignore it.
     */
    val clientReportId: String get() = upload.clientReportId
}
