package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/** Wraps a payload as { "data": ... }. */
@Serializable
data class DataEnvelope<out T>(val data: T)
