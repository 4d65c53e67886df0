package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

/** 解析结果的 pending token (真实数据走 ConfigHolder 内存). */
@Serializable
data class ImportPreviewRoute(val token: Long)
