package com.calvovex.client.engine

import kotlinx.serialization.Serializable

/**
 * Machine-readable failure: an optional stable [code] for clients to switch on
 * and a human-readable [message].
 */
@Serializable
data class CoreErrorReport(val code: String? = null, val message: String)
