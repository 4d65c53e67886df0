/*
 * Holds a decoded helper reply; every field except protocol has a default, so only a missing
 * protocol key makes decoding fail.
 */
package com.calvovex.client.desktop.helper

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key helper_version fills helperVersion.
 */
@Serializable
data class HelloResult(
    val protocol: Int,
    @SerialName("helper_version") val helperVersion: String = "",
    val os: String = "",
    val arch: String = "",
    val pid: Int = 0,
    val singbox: SingBoxInfo = SingBoxInfo(),
    val features: List<String> = emptyList(),
    val peer: HelperPeer = HelperPeer(),
)
