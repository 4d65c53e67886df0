/*
 * Serializable record pairing a token with its signed-in user's Me.
 */
package com.calvovex.client.core.session

import com.calvovex.client.core.model.Me
import kotlinx.serialization.Serializable

@Serializable
internal data class SavedSession(val token: String, val me: Me)
