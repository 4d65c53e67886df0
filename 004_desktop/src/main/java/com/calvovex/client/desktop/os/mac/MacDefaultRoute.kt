package com.calvovex.client.desktop.os.mac

/**
 * 从 `netstat -rn -f inet` 挑默认路由的出接口，返回 "接口 网关"，挑不出返回 null。
 * 依次取：非接口路由且非 utun 的 default；带网关 IP 且非虚拟口的接口路由；最后退到 utun。
 * 纯函数、零副作用。
 */
fun pickMacDefault(netstat: String): String? {
    // Lines with fewer than 4 fields, such as headers, are dropped.
    val defaults = netstat.lineSequence()
        .map { it.trim().split(Regex("\\s+")) }
        .filter { it.size >= 4 && it[0] == "default" }
        .toList()
    val pick = defaults.firstOrNull { !it[2].contains('I') && !it[3].startsWith("utun") }            // 物理网卡优先
        ?: defaults.firstOrNull { it[2].contains('I') && isGatewayIp(it[1]) && !isVirtual(it[3]) }   // 其次：带网关 IP 的非虚拟口
        ?: defaults.firstOrNull { it[3].startsWith("utun") }                                            // 最后才退到 utun
    return pick?.let { "${it[3]} ${it[1]}" }
}

private fun isVirtual(ifname: String) =
    ifname.startsWith("utun") || ifname.startsWith("bridge") || ifname.startsWith("lo") || ifname.startsWith("vmenet")

private fun isGatewayIp(gw: String) = gw.matches(Regex("""\d{1,3}(\.\d{1,3}){3}"""))
