/*
 * Points the GNOME desktop proxy at a given host and port by running gsettings, then undoes that
 * later. set saves the current values of eight keys into a JSON state file under "schema key"
 * names, then writes the manual settings. restore replays the saved values and deletes the file.
 * The state file links the two calls: while it exists, later set calls keep the first snapshot.
 */
package com.calvovex.client.desktop.os.linux

import com.calvovex.client.desktop.runner.UserSystemProxy
import com.calvovex.client.desktop.sys.runCommand
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * GNOME 系统代理，走 gsettings。`gsettings get` 能读到 mode → supported。
 * set 在状态文件不存在时先把原值存盘，再设成手动代理；restore 按存盘值回写（mode 最后），
 * 没存到原值则回 none，最后删掉状态文件。
 */
class GnomeProxy(private val stateFile: File) : UserSystemProxy {
    /**
     * These are the keys captured before changing anything. ignore-hosts and mode belong to the
     * base schema; host and port come from each protocol schema.
     */
    private val keys = listOf("org.gnome.system.proxy" to "mode",
        "org.gnome.system.proxy" to "ignore-hosts",
        "org.gnome.system.proxy.http" to "host", "org.gnome.system.proxy.http" to "port",
        "org.gnome.system.proxy.https" to "host", "org.gnome.system.proxy.https" to "port",
        "org.gnome.system.proxy.socks" to "host", "org.gnome.system.proxy.socks" to "port")

    /**
     * Supported only when reading mode exits with code 0.
     */
    override fun supported(): Boolean = runCommand(
        arrayOf("gsettings", "get", "org.gnome.system.proxy", "mode"), 5).let { it.first == 0 }

    override fun set(host: String, port: Int, bypass: List<String>) {
        // Skipping the snapshot when the file exists stops a second set from saving our own manual
        // values over the user's originals.
        if (!stateFile.isFile) {
            val saved = buildJsonObject {
                for ((schema, key) in keys) {
                    val (code, out) = runCommand(arrayOf("gsettings", "get", schema, key), 5)
                    // Keys that fail to read are left out, so restore leaves them at whatever set
                    // wrote.
                    if (code == 0) put("$schema $key", out)   // gsettings get 的输出即 gvariant 文本，原样回写可还原
                }
            }
            stateFile.parentFile?.mkdirs(); stateFile.writeText(saved.toString())
        }
        // Builds a GVariant string array and strips single quotes so an entry can't end its
        // quoting. For example, ["localhost", "*.lan"] becomes "['localhost', '*.lan']", and an
        // empty list becomes "[]".
        val ignore = "[" + bypass.joinToString(", ") { "'${it.replace("'", "")}'" } + "]"
        val ops = buildList {
            add(Triple("org.gnome.system.proxy.http", "host", host))
            add(Triple("org.gnome.system.proxy.http", "port", port.toString()))
            add(Triple("org.gnome.system.proxy.https", "host", host))
            add(Triple("org.gnome.system.proxy.https", "port", port.toString()))
            add(Triple("org.gnome.system.proxy.socks", "host", host))
            add(Triple("org.gnome.system.proxy.socks", "port", port.toString()))
            add(Triple("org.gnome.system.proxy", "ignore-hosts", ignore))
            // Setting mode last means GNOME switches to manual only after hosts, ports and
            // bypasses are in place.
            add(Triple("org.gnome.system.proxy", "mode", "manual"))   // mode 最后设
        }
        // Every operation is tried even if an earlier one fails, and the failures are collected.
        val errors = ops.mapNotNull { (s, k, v) ->
            val r = runCommand(arrayOf("gsettings", "set", s, k, v), 5)
            if (r.first != 0) "$s $k：${r.second}" else null
        }
        // check(false) throws IllegalStateException with the joined errors. The state file
        // remains, so restore can still undo partial changes.
        if (errors.isNotEmpty()) { check(false) { errors.joinToString("；") } }
    }

    override fun restore() {
        if (!stateFile.isFile) return
        // An unreadable or corrupt file becomes an empty object, which leads to the mode-none
        // fallback below.
        val saved = runCatching { Json.parseToJsonElement(stateFile.readText()).jsonObject }.getOrNull() ?: JsonObject(emptyMap())
        // mode 排最后回写
        val ordered = saved.keys.sortedBy { if (it.endsWith(" mode")) 1 else 0 }
        for (k in ordered) {
            // Values that are not primitives, or are JSON null, are skipped.
            val v = (saved[k] as? JsonPrimitive)?.contentOrNull ?: continue
            val (schema, key) = k.split(" ", limit = 2)
            // Exit codes are ignored, so each key is restored independently.
            runCommand(arrayOf("gsettings", "set", schema, key, v), 5)
        }
        if (saved.isEmpty()) {   // 没存到原值 → 回 none
            runCommand(arrayOf("gsettings", "set", "org.gnome.system.proxy", "mode", "none"), 5)
        }
        // The file is deleted in every case, so the next set takes a fresh snapshot.
        stateFile.delete()
    }
}
