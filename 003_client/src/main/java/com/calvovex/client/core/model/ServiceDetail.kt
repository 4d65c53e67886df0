package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

/**
 * 服务详情
 * 包含连接信息、公网直连参数、白名单等
 */
@Serializable
data class ServiceDetail(
    val summary: ServiceSummary,
    /** 带宽（Mbps） */
    val bandwidthMbps: Int,
    /** 带宽独享 */
    val bandwidthDedicated: Boolean = true,
    /** IP独享 */
    val ipDedicated: Boolean = true,
    /** App 连接信息 */
    val app: AppConnectionInfo,
    /** 公网直连 */
    val publicLink: PublicLink,
    /** 连接开关 */
    val connectionSwitchOn: Boolean = true,
    /** 白名单 */
    val whitelist: Whitelist? = null,
    /** 线路事件 */
    val lineEvents: List<LineEvent> = emptyList(),
    /** 端口迁移 */
    val portMove: PortMove? = null,
    /** Backend API DTO */
    val dto: com.calvovex.client.core.api.contract.ServiceDetail? = null
)
