/*
 * Holds a list of crash reports as one object that kotlinx.serialization can encode and decode.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class CrashBatch(val crashes: List<CrashReport>)
