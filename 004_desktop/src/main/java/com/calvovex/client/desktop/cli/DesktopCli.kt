/*
 * Parses the argument list, dispatches on its first word to one helper-management command
 * (install, uninstall, status, hello, cleanup) or to connect, and returns a process exit code that
 * main passes to exitProcess. Each command reports through out as one keyword-prefixed stdout
 * line, while detail goes to stderr. Options are looked up by scanning the whole list, so they may
 * appear anywhere after the command. connect builds a DesktopCore, handshakes with the helper,
 * connects, prints a JSON summary, holds, disconnects, and then picks its exit code from the
 * helper's status.
 */
package com.calvovex.client.desktop.cli

import com.calvovex.client.desktop.helper.HelloResult
import com.calvovex.client.desktop.helper.HelperClient
import com.calvovex.client.desktop.helper.HelperException
import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.helper.InstallResult
import com.calvovex.client.desktop.helper.StatusResult
import com.calvovex.client.desktop.os.PrivilegedPromptBlocked
import com.calvovex.client.desktop.runner.DesktopCore
import com.calvovex.client.desktop.runner.DesktopCoreOptions
import com.calvovex.client.desktop.runner.DesktopMode
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.ServiceRequest
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.importer.routing.RoutingMode
import java.io.File
import java.nio.file.Files
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** encodeDefaults=true so fields left at their default values are still emitted. */
val statusJson = Json { encodeDefaults = true }

/**
 * run is a suspend function, hence runBlocking; only CliError becomes 64, and any other exception
 * is not caught here.
 */
fun main(args: Array<String>) {
    val code = try {
        runBlocking { DesktopCli(args.toList()).run() }
    } catch (e: CliError) {
        System.err.println("desktop-cli: ${e.message}")
        64
    }
    exitProcess(code)
}

/**
 * 桌面端命令行入口。`calvovex-desktop.jar <命令>`。
 *
 * 每样结果都是一行能 grep 的文本，以一个关键词打头。
 *
 *   connect --profile 文件 [--mode tun|proxy|local] [--route CIDR,CIDR] [--full-route]
 *           [--smart] [--hold 秒] [--ready-file 文件] [--stop-file 文件]
 *   hello | install [--prompt 文案 --wait 秒] | uninstall | status | cleanup
 *
 * 退出码：0 正常（连上并且干净断开 / 非连接类命令成功）；2 没连上；3 连上了但出口 IP 对不上；
 * 4 连过但没断干净；5 用户在密码框点了取消。
 *
 * `--prompt` / `--wait` 给密码框指定文案和等待的秒数。
 */
private class DesktopCli(private val args: List<String>) {

    /**
     * Only the first occurrence counts, and the next argument is taken whatever it is: `--profile
     * --mode` yields "--mode" as the profile. A trailing name with nothing after it throws
     * CliError (exit 64); an absent name gives null.
     */
    private fun opt(name: String): String? {
        val i = args.indexOf(name)
        return if (i >= 0) args.getOrNull(i + 1) ?: throw CliError("$name 后面要写值") else null
    }

    /**
     * True if the name appears anywhere in the list, including as another option's value.
     */
    private fun flag(name: String) = args.contains(name)

    /** println 带 flush：结果的关键词要原样进了管道或重定向文件，中间不能闷在缓冲里。 */
    private fun out(line: String) {
        // Flushing after every line lets a reader of a pipe see each keyword as soon as it is
        // printed.
        println(line)
        System.out.flush()
    }

    /**
     * Empty args give null here and fall through to the usage error.
     */
    suspend fun run(): Int = when (args.firstOrNull()) {
        "connect" -> connect()
        "hello" -> hello()
        "install" -> install()
        "uninstall" -> uninstall()
        "status" -> status()
        "cleanup" -> cleanup()
        else -> throw CliError(
            "用法：connect --profile 文件 [--mode tun|proxy|local] [--route 网段] … | hello | install | uninstall | status | cleanup",
        )
    }

    // ---- 特权守护进程 ----

    /** 装守护进程。密码只进 OS 自己的框，绝不经过这里。 */
    private fun install(): Int {
        // Without --wait the wait is 300 seconds; without --prompt the built-in text is used.
        val setup = HelperSetup(client(), paths())
        val result = try {
            setup.install(
                prompt = opt("--prompt") ?: "CalvoVex 要安装一个后台服务，用来建立全局连接（只在第一次需要）。",
                waitSec = opt("--wait")?.toLong() ?: 300,
            )
        } catch (e: PrivilegedPromptBlocked) {
            // A blocked prompt exits 2 with BLOCKED, not 5, which is kept for a cancelled prompt.
            out("BLOCKED ${e.message}")
            return 2
        }
        return when (result) {
            is InstallResult.Installed -> {
                out("INSTALLED")
                result.note?.let { out("INFO $it") }
                // Install's exit code is the handshake's: 0 for Ready or Outdated, otherwise 2.
                hello()  // 装完顺手握一次手
            }
            InstallResult.Cancelled -> {
                out("CANCELLED 没输密码")
                5
            }
            is InstallResult.Failed -> {
                out("FAILED ${result.message}")
                2
            }
        }
    }

    private fun uninstall(): Int = try {
        val removed = client().uninstall()
        // Prints the removed items as a JSON array, e.g. `REMOVED ["a","b"]`.
        out("REMOVED ${JsonArray(removed.map(::JsonPrimitive))}")
        0
    } catch (e: HelperException) {
        out("FAILED ${e.code}: ${e.message}")
        2
    }

    private fun status(): Int = try {
        // statusJson emits default-valued fields too, so every field of the status always appears
        // in the line.
        out("STATUS ${statusJson.encodeToString(StatusResult.serializer(), client().status())}")
        0
    } catch (e: HelperException) {
        out("FAILED ${e.code}: ${e.message}")
        2
    }

    /** 收拾上次连接留下的残余。 */
    private fun cleanup(): Int {
        val core = DesktopCore(paths(), client(), log = { System.err.println("desktop: $it") })
        // A null report means nothing was left over; cleanup always exits 0.
        val report = core.cleanupLeftovers() ?: "没有要收拾的"
        out("CLEANUP $report")
        return 0
    }

    private fun client(): HelperClient {
        val sockPath = opt("--socket")
        // Without --socket the client uses its no-argument constructor.
        return if (sockPath != null) HelperClient(sockPath) else HelperClient()
    }

    /** 路径都走 [DesktopPaths.detect]，命令行参数可以逐项覆盖。 */
    private fun paths(): DesktopPaths {
        // detect runs on every call; only singBox, helper and ruleSetDir can be overridden, while
        // dataDir always comes from detection.
        val d = DesktopPaths.detect()
        return DesktopPaths(
            singBox = opt("--singbox")?.let(::File) ?: d.singBox,
            helper = opt("--helper")?.let(::File) ?: d.helper,
            ruleSetDir = opt("--rulesets")?.let(::File) ?: d.ruleSetDir,
            dataDir = d.dataDir,
        )
    }

    /** 跟守护进程握个手，报告它的状态。 */
    private fun hello(): Int {
        val setup = HelperSetup(client(), paths())
        val state = setup.state()
        val line = when (state) {
            is HelperState.Ready -> "READY ${helloDetail(state.hello)}"
            is HelperState.Outdated -> "OUTDATED ${state.why}；${helloDetail(state.hello)}"
            is HelperState.NotRunning -> "NOT_RUNNING ${state.message}"
            is HelperState.Forbidden -> "FORBIDDEN ${state.message}"
            is HelperState.Broken -> "BROKEN ${state.message}"
        }
        out(line)
        // Outdated still counts as success, because the helper answered the handshake.
        return if (state is HelperState.Ready || state is HelperState.Outdated) 0 else 2
    }

    // ---- connect ----

    private suspend fun connect(): Int {
        // A missing --profile is a usage error (64); errors from reading or parsing the file are
        // not caught here.
        val profileFile = File(opt("--profile") ?: throw CliError("要写 --profile"))
        val profile = ConnectProfile.parse(profileFile.readText())

        val mode = when (opt("--mode") ?: "tun") {
            "tun" -> DesktopMode.TUN
            "proxy" -> DesktopMode.SYSTEM_PROXY
            "local" -> DesktopMode.LOCAL_PORT
            else -> throw CliError("--mode 只能是 tun / proxy / local")
        }
        val routeOnly = opt("--route")?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        if (mode == DesktopMode.TUN && routeOnly.isEmpty() && !flag("--full-route")) {
            // 不写这条就是整台机器的出网全绑到这一个节点。
            throw CliError("--mode tun 不写 --route 会接管整台机器的网络；真要这样（专门的测试机、容器里）加 --full-route")
        }

        // Without --workdir a fresh temporary directory prefixed "calvovex-cli" is created for
        // each run.
        val workDir = opt("--workdir")?.let(::File) ?: Files.createTempDirectory("calvovex-cli").toFile()
        val paths = paths()
        val client = client()

        val core = DesktopCore(
            paths = paths,
            client = client,
            initial = DesktopCoreOptions(
                mode = mode,
                tunRouteOnly = routeOnly,
                localPort = opt("--port")?.toInt() ?: 0,
            ),
            workDir = workDir,
            log = { System.err.println("desktop: $it") },
        )

        // The helper handshake happens before any engine exists, so an unreachable helper fails
        // fast with exit 2.
        val hello = try {
            core.client.hello()
        } catch (e: HelperException) {
            out("FAILED helper ${e.code}: ${e.message}")
            return 2
        }
        out("HELPER ${hello.helperVersion} ${hello.os}/${hello.arch} uid=${hello.peer.uid} sing-box=${hello.singbox.version} features=${hello.features}")

        val engine = core.newEngine()

        // --smart selects SMART routing; otherwise all traffic is routed GLOBAL.
        val report = engine.connectService(
            req = ServiceRequest(
                profile = profile,
                mode = if (flag("--smart")) RoutingMode.SMART else RoutingMode.GLOBAL,
            ),
        )
        val exit = report.exit

        // Null values become JSON null; exit_expected is an empty array when no exit check was
        // made.
        val result = buildJsonObject {
            put("result", report.result)
            put("mode", mode.name.lowercase())
            put("error_code", report.errorCode)
            report.coreError?.let { put("core_error", it.message) }
            report.failedPhase?.let { put("failed_phase", it) }
            report.inUse?.let { put("in_use", "${it.address}:${it.port} ${it.transportId}") }
            put("exit_actual", exit?.actual)
            putJsonArray("exit_expected") { exit?.expected?.forEach { add(JsonPrimitive(it)) } }
            put("exit_matches", exit?.matches)
            put("latency_ms", report.latencyMs)
            put("local_port", core.launcher.localPort)
            put("duration_ms", report.durationMs)
        }
        // Any result other than "connected" exits 2 and dumps the steps and the last 30 core log
        // lines to stderr.
        if (report.result != "connected") {
            out("FAILED $result")
            report.steps.forEach { System.err.println("  step $it") }
            core.runner.log.tail(30).forEach { System.err.println("  core| $it") }
            return 2
        }
        out("CONNECTED $result")
        // The ready file is written only after CONNECTED is printed, and it replaces any existing
        // content.
        opt("--ready-file")?.let { File(it).writeText("$result\n") }

        // 停留：等 --stop-file 出现，或者撑满 --hold 秒。
        val stopFile = opt("--stop-file")?.let(::File)
        // --hold 5 gives a deadline 5000 ms from now; the default hold is 120 seconds.
        val deadline = System.currentTimeMillis() + (opt("--hold")?.toLong() ?: 120) * 1000L
        var lost = false
        // Polls every 200 ms. The loop ends at the deadline, when the stop file exists, or when
        // the engine no longer reports a connection.
        while (System.currentTimeMillis() < deadline && stopFile?.exists() != true) {
            if (engine.connected == null) {             // 连接自己没了——这不是用户意图
                lost = true
                break
            }
            delay(200)
        }
        if (lost) {
            out("LOST 连着的时候断了")
            core.runner.log.tail(30).forEach { System.err.println("  core| $it") }
        }

        // Disconnect runs on every path out of the hold, including after a lost connection.
        engine.disconnect("user")
        // If the status query fails, after is null, and the exit code is 4 unless an earlier
        // branch matches.
        val after = runCatching { core.client.status() }.getOrNull()
        out("DISCONNECTED helper state=${after?.state} last_exit=${after?.lastExit}")
        // Order sets the priority: lost (2) beats an exit-IP mismatch (3), which beats a clean
        // helper (0). A null matches, meaning no exit check was made, never yields 3.
        return when {
            lost -> 2
            exit?.matches == false -> 3          // 连上了但出口 IP 对不上
            after != null && !after.active -> 0
            else -> 4
        }
    }

    /**
     * Used by hello for both the Ready and the Outdated line.
     */
    private fun helloDetail(h: HelloResult): String =
        "helper ${h.helperVersion}（协议 ${h.protocol}，${h.os}/${h.arch}），helper pid ${h.pid}，sing-box ${h.singbox.version}，features ${h.features}，我是 uid ${h.peer.uid}"
}
