/*
 * Holds one locally stored diagnostic report as a serializable record, whose upload state comes
 * only from its optional receipt.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.ReportUpload
import kotlinx.serialization.Serializable

@Serializable
data class LocalReport(
    val clientId: String,
    val createdAt: String,
    val serviceId: String,
    val trigger: String,
    val sizeBytes: Long,
    val summary: String,
    val summaryShort: String,
    val receipt: ReportReceipt? = null,
    val rejected: String? = null,
    val delayed: String? = null,
    val content: ReportUpload? = null,
    val ticketId: Long? = null,
) {
    /**
     * True only once a receipt is set; rejected or delayed values alone leave it false.
     */
    val uploaded: Boolean get() = receipt != null
    /**
     * Null until uploaded, since it is read from the receipt.
     */
    val reportNo: String? get() = receipt?.reportNo
}
