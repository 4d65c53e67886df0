/*
 * Serializable request body for creating a ticket. Only problem, subject and content are required,
 * and images serialize under the key "images[]".
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TicketCreateForm(
    val serviceId: Long? = null,
    val problem: TicketProblem,
    val subject: String,
    val content: String,
    val reportNo: String? = null,
    @SerialName("images[]")
    val images: List<String>? = null,
)
