/*
 * Serializable pairing of a report upload with a numeric service id.
 */
package com.calvovex.client.diagnostics.queue

import com.calvovex.client.diagnostics.model.ReportUpload
import kotlinx.serialization.Serializable

@Serializable
data class PendingReport(val serviceId: Long, val upload: ReportUpload)
