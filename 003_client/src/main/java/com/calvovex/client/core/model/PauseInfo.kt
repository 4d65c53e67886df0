/*
 * Serializable pause record: a required reason string plus an optional resumeAt string, which is
 * null when omitted from input.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PauseInfo(val reason: String, val resumeAt: String? = null)
