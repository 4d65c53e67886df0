package com.calvovex.client.feature.config.data

import kotlinx.serialization.Serializable

/** 导入的策略组：名称、类型与成员。 */
@Serializable
data class SubGroup(
    val name: String,
    val type: String,
    val members: List<String>,
)
