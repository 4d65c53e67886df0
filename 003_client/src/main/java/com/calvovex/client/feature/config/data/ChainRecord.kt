package com.calvovex.client.feature.config.data

import kotlinx.serialization.Serializable

/**
 * 链的记录。
 */
@Serializable
data class ChainRecord(
    val id: String,
    val name: String,
    val hops: List<HopRef>,
    val createdAt: Long = 0L,
    val autoName: Boolean = true,
)
