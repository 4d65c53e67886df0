package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile

/**
 * 检测请求。[profile]/[service]/[resolved] 可选。
 */
data class CheckRequest(
    val target: ConnectTarget,
    val profile: ServiceProfile? = null,
    val service: ServiceDetail? = null,
    val resolved: ResolvedTarget? = null,
)
