package com.calvovex.client.desktop.helper

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 退出诊断记录。
 */
@Serializable
data class ExitInfo(
    val code: Int = 0,
    val signal: String? = null,
    val at: String? = null,
    @SerialName("by_stop") val byStop: Boolean = false,
)
