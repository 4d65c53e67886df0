/*
 * Holds one exported connection as a serializable value: its endpoint, protocol, shareable uri and
 * QR text, files, and optional notes.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, decoding fails if any field without a default is missing; only the
 * four nullable fields with defaults may be left out.
 */
@Serializable
data class Export(
    val serviceId: Long,
    val name: String? = null,
    val protocol: String,
    val protocolLabel: String,
    val host: String,
    val port: Int,
    val remark: String,
    val uri: String,
    val qrText: String,
    val files: List<ExportFile>,
    val appHint: String? = null,
    val secretWarning: String? = null,
    val notice: ChangeNotice? = null
)
