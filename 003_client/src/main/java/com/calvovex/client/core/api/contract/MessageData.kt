/*
 * Serializable payload carrying one required message string, with no default value.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class MessageData(val message: String)
