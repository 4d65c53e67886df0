package com.calvovex.client.desktop.os.windows

import com.calvovex.client.platform.Autostart
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 开机自启，经 helper 完成：
 *   - status → calvovex-helper autostart status（读 JSON 的 enabled 字段）
 *   - on    → calvovex-helper autostart on --exe <.exe> --arg --autostart
 *   - off   → calvovex-helper autostart off
 * launcher 不是打包的 CalvoVex.exe 时不调用 helper，直接返回 false。
 */
class WinAutostart(private val launcher: String?, private val cli: WinHelperCli?) : Autostart {
    override suspend fun isEnabled(): Boolean = withContext(Dispatchers.IO) {
        val c = cli ?: return@withContext false
        // A missing helper, no parseable JSON, or an absent or non-boolean enabled field all read
        // as disabled.
        c.json(arrayOf("autostart", "status"))?.get("enabled")?.jsonPrimitive?.booleanOrNull ?: false
    }

    override suspend fun setEnabled(enabled: Boolean): Boolean = withContext(Dispatchers.IO) {
        val c = cli ?: return@withContext false
        if (enabled) {
            val exe = packagedExe() ?: return@withContext false   // 非 .exe 启动（dev）不设
            // An IOException from starting the helper and a non-zero exit both report false
            // instead of throwing.
            runCatching { c.run(*arrayOf("autostart", "on", "--exe", exe, "--arg", "--autostart")).ok }.getOrDefault(false)
        } else {
            runCatching { c.run(*arrayOf("autostart", "off")).ok }.getOrDefault(false)
        }
    }

    /**
     * Qualifies only if the file name is CalvoVex.exe, compared case-insensitively, and that path
     * exists as a file.
     */
    private fun packagedExe(): String? =
        launcher?.takeIf { File(it).name.equals("CalvoVex.exe", true) && File(it).isFile }
}
