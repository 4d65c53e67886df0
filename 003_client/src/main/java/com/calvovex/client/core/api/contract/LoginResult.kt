/*
 * Holds a login response decoded with kotlinx.serialization, where the status and each listed
 * two-factor method go through custom serializers.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Every field except status defaults to null, so keys missing from the input decode to null
 * instead of failing.
 */
@Serializable
data class LoginResult(
    @Serializable(with = LoginStatusSerializer::class)
    val status: LoginStatus,
    val token: String? = null,
    val tokenType: String? = null,
    val tokenExpiresAt: String? = null,
    val deviceId: Long? = null,
    val user: Me? = null,
    val challenge: String? = null,
    val challengeExpiresAt: String? = null,
    val methods: List<@Serializable(with = TwoFactorMethodSerializer::class) TwoFactorMethod>? = null,
)
