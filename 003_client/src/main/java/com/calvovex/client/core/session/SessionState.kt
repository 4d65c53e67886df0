/*
 * Session lifecycle: loading, signed out, or signed in carrying the Me.
 */
package com.calvovex.client.core.session

import com.calvovex.client.core.model.Me

sealed interface SessionState {
    data object Loading : SessionState
    data object SignedOut : SessionState
    data class SignedIn(val me: Me) : SessionState
}
