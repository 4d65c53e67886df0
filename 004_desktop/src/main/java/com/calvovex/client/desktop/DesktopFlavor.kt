/*
 * Picks the desktop app flavor. A demo build returns the shared demo flavor and never starts a
 * core. Otherwise it builds a live flavor whose core factory wraps the host's runner and platform
 * options, plus a checker, into a LiveCore.
 */
package com.calvovex.client.desktop

import com.calvovex.client.AppFlavor
import com.calvovex.client.LiveFlavor
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.demo.demoFlavor
import com.calvovex.client.desktop.runner.DesktopCore
import com.calvovex.client.engine.CoreChecker
import java.io.File
import javax.swing.SwingUtilities

/**
 * 桌面端入口：演示构建用内置的 demoFlavor，否则用 sing-box 组装真实引擎。
 */
fun desktopFlavor(host: DesktopHost): AppFlavor {
    // 演示构建直接用 demoFlavor，不启动核心。
    if (host.build.demo) return demoFlavor

    // Read once here, so the core lambda below captures this value rather than reading host.core
    // on each call.
    val core: DesktopCore = host.core
    return LiveFlavor(
        licenses = BundledLicenses,
        core = { _ ->
            LiveCore(
                runner = core.runner,
                platform = core.platformOptions,
                // checker 与引擎用同一份 platformOptions。
                checker = CoreChecker(core.paths.singBox, File(core.workDir, "check"), core.platformOptions),
                isMainThread = SwingUtilities::isEventDispatchThread,
                warn = { msg -> System.err.println("CalvoVex: $msg") },
            )
        },
    )
}
