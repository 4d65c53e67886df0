/*
 * Wires the desktop core together. One HelperClient is shared by setup, launcher, the core runner
 * and the leftover cleanup. options is read through lambdas, so launcher and coreRunner see later
 * replacements. newEngine builds an engine over runner, while shutdown and cleanupLeftovers undo
 * core and system-proxy state.
 */
package com.calvovex.client.desktop.runner

import com.calvovex.client.desktop.helper.HelperClient
import com.calvovex.client.desktop.helper.HelperException
import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.SingBoxCoreRunner
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.JvmCoreNet
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.platform.AppDirs
import java.io.File

/**
 * 桌面核心组装点：持有 helper 客户端及依赖它的启动器与 runner。
 *
 * 选项经 [options] 可在运行时替换。
 */
class DesktopCore(
    val paths: DesktopPaths = DesktopPaths.detect(),
    val client: HelperClient = HelperClient(),
    initial: DesktopCoreOptions = DesktopCoreOptions(),
    /** 核心工作目录。 */
    val workDir: File = File(paths.dataDir, "core"),
    /** 用户级系统代理，可能为 null。 */
    val userProxy: UserSystemProxy? = DesktopOs.current.userProxy(paths, AppDirs(paths.dataDir.path, File(paths.dataDir, "local").path, paths.dataDir.path)),
    private val log: (String) -> Unit = {},
) {
    // Volatile so that a value set on one thread is seen by the { options } reads that launcher
    // and coreRunner make on other threads.
    @Volatile
    var options: DesktopCoreOptions = initial

    val setup: HelperSetup = HelperSetup(client, paths)

    val launcher: HelperLauncher = HelperLauncher(client, { options }, userProxy, log)

    /** 启停核心进程，经 [launcher] 拉起。 */
    val runner: SingBoxRunner = SingBoxRunner(paths.singBox, workDir, launcher)

    /** 引擎的 platform 入参，带上规则集路径。 */
    val platformOptions = PlatformOptions(true, paths.ruleSets())

    /** 经 helper 运行核心的 runner，首次取用时创建。 */
    val coreRunner: HelperCoreRunner by lazy {
        HelperCoreRunner(client, paths, { options }, launcher)
    }

    /** 新引擎：核经 [runner]（helper 起核），网络走 [JvmCoreNet]，核心日志取自 runner。 */
    fun newEngine(): ConnectEngine = ConnectEngine(
        SingBoxCoreRunner(runner),
        JvmCoreNet(platformOptions.trustedCertificates, platformOptions.nodeDns),
        platformOptions,
        coreLog = runner.log,
        stopNow = { runner.stop() },
    )

    /**
     * 退出前停核并恢复系统代理；两步各自吞掉异常，不向外抛。
     */
    fun shutdown() {
        // The core is stopped before the system proxy is restored, and a failure in the first step
        // does not skip the second.
        runCatching { runner.stop() }
        runCatching { userProxy?.restore() }
    }

    /**
     * 清理上次异常退出留下的残局：恢复系统代理，并停掉上次留下的连接。
     * 返回所做清理的摘要，什么都没做时为 null。
     */
    fun cleanupLeftovers(): String? {
        val done = mutableListOf<String>()
        // The outcome of the restore is not reported in the summary.
        runCatching { userProxy?.restore() }
        // helper 不可达就跳过。
        try {
            val st = client.status()
            val me = client.hello().peer.uid
            // 只停无主或属于本用户的连接。
            if (st.active && (st.ownerUid == null || st.ownerUid == me)) {
                client.stop(3000)
                done += "停掉了上次留下的连接（${st.runId}）"
            }
        } catch (e: HelperException) {
        }
        // Notes are joined with a full-width semicolon; with no notes the result is null.
        return done.joinToString("；").takeIf { it.isNotEmpty() }
    }
}
