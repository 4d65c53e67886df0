/*
 * Declares a serializable sealed interface whose implementations all carry an id and serviceId.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Запись телеметрии.
 */
@Serializable
public sealed interface TelemetryRecord {
    public val id: String
    public val serviceId: Long
}
