package com.calvovex.client.desktop.diag

/** 桌面端网络环境快照（只读）。 */
data class DesktopNetInfo(
    val iface: String?,
    val type: String,
    val hasIpv6: Boolean?,
    val dnsServers: List<String>,
    /** 非本次连接的其它 VPN/隧道虚拟网卡 */
    val otherVpn: List<String>,
)
