package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

/**
 * One event in a line's event log. `at` is when it happened; `by` names who or what
 * caused it; `note` is optional free-text detail.
 */
@Serializable
data class LineEvent(val at: String, val by: String, val title: String, val note: String? = null)
