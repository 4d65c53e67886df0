package com.calvovex.client.engine.select

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 上一次成功连上的"那个人"。
 */
@Serializable
data class RememberedCombo(
    @SerialName("entry_id") val entryId: String,
    @SerialName("transport_id") val transportId: String,
    val address: String,
    val at: Long,
)
