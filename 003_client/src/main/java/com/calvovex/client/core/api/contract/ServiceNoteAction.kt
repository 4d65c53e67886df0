/*
 * Service-note actions, named on the wire by their SerialName strings.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available, which the lenient serializer wraps.
 */
@KeepGeneratedSerializer
@Serializable(with = ServiceNoteActionSerializer::class)
enum class ServiceNoteAction {
    @SerialName("add_relay") AddRelay,
    @SerialName("unknown") Unknown,
}
