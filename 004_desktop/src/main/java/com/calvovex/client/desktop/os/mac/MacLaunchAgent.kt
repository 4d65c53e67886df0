/*
 * Turns autostart on by writing a launchd agent plist whose ProgramArguments open the app bundle
 * with --autostart and whose RunAtLoad runs it when the agent loads. It turns autostart off by
 * deleting that plist. The bundle path is derived from the launcher path, so enabling returns
 * false when the launcher does not sit inside a .app.
 */
package com.calvovex.client.desktop.os.mac

import com.calvovex.client.platform.Autostart
import java.io.File

/**
 * `~/Library/LaunchAgents/com.calvovex.client.autostart.plist` 真文件，`RunAtLoad` + `open -a <.app> --args --autostart`。
 * 判定开关原样返回文件存在。
 * .app 目录由启动器路径往上三级得到。
 */
class MacLaunchAgent(private val launcher: String?, home: String = System.getProperty("user.home")) : Autostart {
  private val label = "com.calvovex.client.autostart"
  private val plist = File(home, "Library/LaunchAgents/$label.plist")
  /**
   * The launcher is expected at X.app/Contents/MacOS/<exe>. For example,
   * /Applications/CalvoVex.app/Contents/MacOS/CalvoVex gives /Applications/CalvoVex.app. Any other
   * layout yields null, and setEnabled returns false.
   */
  private fun bundle(): File? = launcher?.let { File(it).parentFile?.parentFile?.parentFile }?.takeIf { it.name.endsWith(".app") }
  override suspend fun isEnabled() = plist.isFile
  override suspend fun setEnabled(enabled: Boolean): Boolean = if (!enabled) {
    // Disabling reports success when the plist is gone afterwards, so a file that was already
    // missing also returns true.
    plist.delete(); !plist.exists()
  } else {
    val app = bundle() ?: return false
    plist.parentFile.mkdirs()
    // The bundle path is escaped because it is inserted as XML element text.
    plist.writeText(
      """
            |<?xml version="1.0" encoding="UTF-8"?>
            |<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
            |<plist version="1.0">
            |<dict>
            |	<key>Label</key>
            |	<string>$label</string>
            |	<key>ProgramArguments</key>
            |	<array>
            |		<string>/usr/bin/open</string>
            |		<string>-a</string>
            |		<string>${app.path.escapeXml()}</string>
            |		<string>--args</string>
            |		<string>--autostart</string>
            |	</array>
            |	<key>RunAtLoad</key>
            |	<true/>
            |</dict>
            |</plist>
            |""".trimMargin(),
    )
    true
  }

  /**
   * Ampersands are replaced first, so the ampersands that the later replacements add are not
   * escaped a second time.
   */
  private fun String.escapeXml() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
