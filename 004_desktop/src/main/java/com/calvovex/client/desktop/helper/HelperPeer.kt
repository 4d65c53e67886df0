package com.calvovex.client.desktop.helper

import kotlinx.serialization.Serializable

/** The peer's uid, pid and sid; -1 or null when absent. */
@Serializable
data class HelperPeer(
    val uid: Int = -1,
    val pid: Int = -1,
    val sid: String? = null,
)
