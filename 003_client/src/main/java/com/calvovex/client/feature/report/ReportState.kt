/*
 * Lists the four upload states that a ReportUi holds in its state field.
 */
package com.calvovex.client.feature.report

enum class ReportState { Uploaded, Uploading, Waiting, Rejected }
