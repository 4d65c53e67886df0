/*
 * Login outcome: done, or pending a two-factor challenge for an email.
 */
package com.calvovex.client.core.session

sealed interface LoginStep {
    data object Done : LoginStep
    data class TwoFactor(val challenge: String, val email: String) : LoginStep
}
