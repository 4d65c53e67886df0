package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** 2FA re-challenge screen — challenge & the email it was sent to tunnel via the route. */
@Serializable data class TwoFactorRoute(val challenge: String, val email: String)
