/*
 * Holds the login form state: the credentials, per-field error texts, and separate busy flags for
 * password and passkey sign-in.
 */
package com.calvovex.client.feature.auth

data class LoginUi(
    val email: String = "",
    val password: String = "",
    val busy: Boolean = false,
    val passkeyBusy: Boolean = false,
    val emailError: String? = null,
    val passwordError: String? = null,
)
