/*
 * Turns autostart on by writing an XDG desktop entry that runs the launcher with --autostart, and
 * turns it off by deleting that file.
 */
package com.calvovex.client.desktop.os.linux

import com.calvovex.client.platform.Autostart
import java.io.File

/** 写一个 `~/.config/autostart/calvovex.desktop`（设置了 `XDG_CONFIG_HOME` 时写在它下面）。 */
class XdgAutostart(private val launcher: String?, home: String = System.getProperty("user.home")) : Autostart {
  private val file = File(System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotBlank() } ?: "$home/.config", "autostart/calvovex.desktop")
  /**
   * A file that contains Hidden=true counts as disabled even though it exists.
   */
  override suspend fun isEnabled() = file.isFile && !file.readText().contains("Hidden=true")
  override suspend fun setEnabled(enabled: Boolean): Boolean = if (!enabled) {
    file.delete(); !file.exists()
  } else {
    // 没有启动器或启动器就是 java 时不写自启动项，返回 false
    val exe = launcher?.takeIf { !File(it).name.equals("java") } ?: return false
    file.parentFile.mkdirs()
    // Double quotes in the launcher path are backslash-escaped, so the quoted Exec value stays a
    // single argument.
    file.writeText(
      "[Desktop Entry]\nType=Application\nName=CalvoVex\nExec=\"${exe.replace("\"", "\\\"")}\" --autostart\n" +
        "Icon=calvovex\nTerminal=false\nX-GNOME-Autostart-enabled=true\n",
    )
    true
  }
}
