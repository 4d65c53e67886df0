/*
 * Sealed serializable contract, so every telemetry record kind carries the same identity, device
 * and network context.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/** Shared telemetry context. */
@Serializable
sealed interface TelemetryRecord {
    val id: String
    val serviceId: Long
    /**
     * Nullable, so a record can carry no config version.
     */
    val configVersion: Int?
    val viaRelay: Boolean
    val device: DeviceSnapshot
    val network: NetworkSnapshot
}
