/*
 * Serializable response body pairing service summaries with their list metadata.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ServiceListResponse(
    val data: List<ServiceSummary>,
    val meta: ServiceListMeta
)
