package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Shared contract for the signed-in user's profile.
 *
 * Optional fields default to null when absent from the payload.
 */
@Serializable
public data class Me(
    public val id: Long,
    public val email: String,
    public val name: String? = null,
    public val avatarLetter: String? = null,
    public val twoFactorEnabled: Boolean,
    public val passkeyCount: Int? = null,
    public val serviceCount: Int,
    public val hiddenServiceCount: Int,
    public val deviceCount: Int,
    public val devicesPreview: String? = null,
    public val unreadTicketCount: Int? = null,
    public val currentDeviceId: Long,
    public val locale: String? = null,
    /** When the bearer token expires. */
    public val tokenExpiresAt: String? = null,
)
