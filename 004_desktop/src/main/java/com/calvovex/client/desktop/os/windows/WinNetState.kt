/*
 * Serializable snapshot of network state: an online flag plus optional id, name and gateway.
 */
package com.calvovex.client.desktop.os.windows

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when keys are missing.
 */
@Serializable
data class WinNetState(
    val online: Boolean = false,
    val id: String? = null,
    val name: String? = null,
    val gateway: String? = null,
)
