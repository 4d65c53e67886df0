/*
 * Models a profile's access state for kotlinx.serialization: a connectable flag, status text,
 * optional reason, note and resume times, and a whitelist.
 */
package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that omits any field still decodes, and SerialName maps
 * the snake_case keys.
 */
@Serializable
data class ProfileAccess(
    val connectable: Boolean = true,
    val status: String = "active",
    @SerialName("status_label")
    val statusLabel: String = "",
    @SerialName("status_reason")
    val statusReason: String? = null,
    @SerialName("status_note")
    val statusNote: String? = null,
    @SerialName("resume_at")
    val resumeAt: String? = null,
    @SerialName("resume_display")
    val resumeDisplay: String? = null,
    val whitelist: Whitelist = Whitelist()
)
