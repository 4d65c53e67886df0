/*
 * Keeps the desktop connection mode in a properties file that is loaded once, at construction.
 * Reading mode maps the stored string. Setting it saves the whole file straight away. coreOptions
 * merges the mode with system-property overrides for the mode and the TUN routes.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.runner.DesktopCoreOptions
import com.calvovex.client.desktop.runner.DesktopMode
import com.calvovex.client.desktop.runner.DesktopMode.LOCAL_PORT
import com.calvovex.client.desktop.runner.DesktopMode.SYSTEM_PROXY
import com.calvovex.client.desktop.runner.DesktopMode.TUN
import java.io.File
import java.util.Properties

/**
 * 桌面端设置：连接方式，存在一个 properties 文件里。读取失败时用默认值（TUN）。
 */
class DesktopSettings(
    private val file: File,
) {
    private val props: Properties =
        Properties().apply {
            // A missing or unreadable file leaves props empty, so mode falls back to TUN.
            runCatching { file.inputStream().use { load(it) } }
        }

    var mode: DesktopMode
        get() = if (props.getProperty("mode") == "proxy") SYSTEM_PROXY else TUN
        set(v) {
            // LOCAL_PORT and TUN are both stored as "tun".
            props.setProperty("mode", if (v == SYSTEM_PROXY) "proxy" else "tun")
            save()
        }

    /** 引擎选项：[devMode] 覆盖优先于保存的 [mode]。 */
    fun coreOptions(): DesktopCoreOptions = DesktopCoreOptions(mode = devMode() ?: mode, tunRouteOnly = devRoutes())

    private fun save() {
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, "CalvoVex desktop") }
    }

    companion object {
        /** 开发用的模式覆盖，取自系统属性 `calvovex.dev.mode`。 */
        fun devMode(): DesktopMode? =
            when (System.getProperty("calvovex.dev.mode")?.trim()) {
                "tun" -> TUN
                "local" -> LOCAL_PORT
                "proxy" -> SYSTEM_PROXY
                else -> null
            }

        /** 开发用的路由，取自逗号分隔的系统属性 `calvovex.dev.route`，去掉空项。 */
        fun devRoutes(): List<String> =
            (System.getProperty("calvovex.dev.route") ?: "")
                .split(',')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
    }
}
