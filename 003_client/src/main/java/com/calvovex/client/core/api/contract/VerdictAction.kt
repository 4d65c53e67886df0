/*
 * Label-and-url pair that Verdict may carry as its optional action.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding requires both.
 */
@Serializable
data class VerdictAction(val label: String, val url: String)
