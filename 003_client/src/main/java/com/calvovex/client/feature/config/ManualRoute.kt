package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

/** 编辑节点（含 nodeId）/ 手动添加（nodeId 为空） */
@Serializable data class ManualRoute(val nodeId: String? = null)
