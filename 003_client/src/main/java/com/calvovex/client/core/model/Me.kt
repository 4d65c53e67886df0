/*
 * Describes an account's identity, two-factor flag and counts as a serializable record; when a key
 * is missing from the input, its field takes the default shown.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Me(
    val id: String,
    val email: String,
    val twoFactorEnabled: Boolean,
    val serviceCount: Int,
    val deviceCount: Int = 1,
    val avatarLetter: String? = null,
    val devicesPreview: String? = null,
    val hiddenServiceCount: Int = 0,
    val unreadTicketCount: Int = 0,
)
