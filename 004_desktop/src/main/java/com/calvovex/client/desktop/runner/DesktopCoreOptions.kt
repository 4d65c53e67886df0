package com.calvovex.client.desktop.runner

import com.calvovex.client.desktop.sys.HostOs

/** 桌面核心的用户可调选项。 */
data class DesktopCoreOptions(
    val mode: DesktopMode = DesktopMode.TUN,
    /** TUN 模式下仅路由的条目；默认为空。 */
    val tunRouteOnly: List<String> = emptyList(),
    /** 本程序自身的进程路径；默认是本进程可执行文件路径。 */
    val selfProcessPaths: List<String> = listOfNotNull(currentProcessPath()),
    /** 本地入站端口，默认 0。 */
    val localPort: Int = 0,
    /** 写进系统代理的 bypass 列表；默认是本机与私有网段。 */
    val proxyBypass: List<String> = DEFAULT_BYPASS,
    /** TUN 栈（默认 mixed）。 */
    val tunStack: String = "mixed",
    /** 是否由 helper 负责重启核心，默认 false。 */
    val restartByHelper: Boolean = false,
    /** TUN 接口名；默认按宿主系统取 [defaultTunName]。 */
    val tunName: String? = defaultTunName(HostOs.current),
) {
    /**
     * defaultTunName runs on each construction with HostOs.current, so on Mac tunName is null
     * unless one is passed.
     */
    companion object {
        /**
         * Mixes host names, a wildcard suffix and CIDR ranges; every instance keeping the default
         * shares this list.
         */
        val DEFAULT_BYPASS = listOf(
            "localhost", "127.0.0.1", "::1", "*.local",
            "169.254/16", "10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16",
        )

        /** 固定的 TUN 设备名。 */
        const val TUN_NAME = "CalvoVex"

        /** 桌面 TUN 默认设备名：Mac 为 null，其余系统为 [TUN_NAME]。 */
        fun defaultTunName(os: HostOs): String? = if (os == HostOs.MAC) null else TUN_NAME
    }
}
