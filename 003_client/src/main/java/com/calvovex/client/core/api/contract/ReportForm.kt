package com.calvovex.client.core.api.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 异常上报表单契约。
 *
 * 约束：
 * - 仅 `screenshots[]` 使用带 `[]` 的线名。
 */
@Serializable
data class ReportForm(
    val report: ReportUpload,
    @SerialName("screenshots[]")
    val screenshots: List<String>? = null
)
