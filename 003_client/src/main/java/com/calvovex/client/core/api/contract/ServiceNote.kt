/*
 * Serializable keyed note text; a missing action field decodes as null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ServiceNote(
    val key: String,
    val text: String,
    val action: ServiceNoteAction? = null,
)
