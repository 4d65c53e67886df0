package com.calvovex.client.desktop.os.linux

import com.calvovex.client.desktop.sys.runCommand
import java.util.concurrent.ConcurrentHashMap

/**
 * **Linux 通知**（libnotify）：用 `notify-send --action --wait` 常驻等待用户点击，点击时回调（同 id 原地替换；
 * 常驻进程数 ≤ [maxWaiting]，超出丢最旧）。**能力检测 + 降级**：
 *  - `notify-send --help` 含 `--action` **且** `--wait` → 点击路径：常驻 `--wait` 等用户点击。
 *  - 否则 → 返 `false` 让上层降级纯 notify（只是点击不唤前台）。
 *
 * 点击语义：stdout 出 `default` 行 → 回调 onClick；其他行不回调。支持 `--print-id` 时首行是服务端 id，
 * 记下供同 id 下次 `--replace-id=` 使用。命令行：
 * `notify-send --app-name=CalvoVex --icon=calvovex --action=default=打开 --wait [--print-id] [--replace-id=<上次id>] <title> <body>`。
 */
class LinuxNotifications(
    // 启动进程；默认 ProcessBuilder.start（错误流并入 stdout），启动失败返 null。
    private val start: (List<String>) -> Process? = { cmd ->
        runCatching {
            ProcessBuilder(cmd).redirectErrorStream(true).start()
        }.getOrNull()
    },
    // 能力检测用的帮助文本；默认读 `notify-send --help`。
    private val help: () -> String = { runCommand(arrayOf("notify-send", "--help"), 3L).second },
    private val maxWaiting: Int = 8,
) {
    // The help text is read once, on the first post. If reading it fails, the set is empty and
    // every post returns false.
    private val caps: Set<String> by lazy {
        val h = runCatching { help() }.getOrDefault("")
        // A plain substring test, so an option counts as supported wherever its name appears in
        // the help text.
        listOf("--action", "--wait", "--print-id", "--replace-id").filter { h.contains(it) }.toSet()
    }

    // 同 id→服务端通知 id（`--replace-id` 用），由读线程写入。
    private val serverIds = ConcurrentHashMap<String, Int>()

    // id→等待点击的常驻进程（按插入顺序，超上限丢最旧）。
    private val waiting = LinkedHashMap<String, Process>()

    /** 点击路径（带 `--action`+`--wait`）发 + 起 bg 读线程；不支持返 false 让上层降级纯 `notify`。 */
    fun post(id: String, title: String, body: String, onClick: () -> Unit): Boolean {
        if (caps.contains("--action") && caps.contains("--wait")) {
            val printId = caps.contains("--print-id")
            val cmd = mutableListOf(
                "notify-send", "--app-name=CalvoVex", "--icon=calvovex",
                "--action=default=$OPEN", "--wait",
            )
            if (printId) cmd.add("--print-id")
            // replace-id 让同 id 原地替换
            if (caps.contains("--replace-id")) serverIds[id]?.let { cmd.add("--replace-id=$it") }
            cmd.addAll(listOf(title, body))
            synchronized(waiting) {
                // Destroying the old process ends its reader's loop. That reader's finally then
                // finds a different or no process under id and removes nothing.
                waiting.remove(id)?.destroy() // 同 id：旧进程关掉（其读线程随之退出）
                // 上限：丢最旧（FIFO），避免常驻进程无界堆积
                while (waiting.size >= maxWaiting) {
                    // keys.first() is the oldest insertion, because LinkedHashMap keeps insertion
                    // order.
                    waiting.remove(waiting.keys.first())?.destroy()
                }
            }
            val process = start(cmd) ?: return false // 启动失败 → 上层降级 notify
            // The process is registered only after a successful start, so a failed start leaves no
            // entry for id.
            synchronized(waiting) { waiting[id] = process }
            // This is a daemon thread, so a notification still waiting for a click does not keep
            // the JVM alive.
            Thread({
                try {
                    var first = true
                    process.inputStream.bufferedReader(Charsets.UTF_8).forEachLine { line ->
                        val t = line.trim()
                        val sid = t.toIntOrNull()
                        // Only the first line can be the server id. A later numeric line is
                        // neither stored nor treated as a click.
                        if (first && printId && sid != null) {
                            serverIds[id] = sid
                        } else if (t == "default") {
                            onClick() // 只有真点击才回调
                        }
                        // 其他行（如关闭）不回调
                        first = false
                    }
                } catch (_: Exception) {
                } finally {
                    // 只删仍指向本进程的条目（同 id 可能已被新进程替换）
                    synchronized(waiting) { if (waiting[id] === process) waiting.remove(id) }
                }
            }, "notify-wait").apply { isDaemon = true }.start()
            return true
        }
        // 不支持点击路径：返 false 让上层降级纯 `notify`。
        return false
    }

    /** 当前等待点击的常驻进程数。 */
    internal fun waitingCount(): Int = synchronized(waiting) { waiting.size }

    companion object {
        // 默认操作按钮的标签（打开）。
        const val OPEN = "打开"
    }
}
