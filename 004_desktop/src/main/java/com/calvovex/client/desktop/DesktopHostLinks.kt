/*
 * Opens a URL with java.awt.Desktop BROWSE when that is supported, otherwise with an OS launcher
 * command chosen by host.kind; any exception, such as a malformed URI, returns false.
 */
package com.calvovex.client.desktop

import com.calvovex.client.platform.HostKind
import com.calvovex.client.platform.LinkOpener
import java.awt.Desktop
import java.net.URI

class DesktopHostLinks(private val host: DesktopHost) : LinkOpener {
    override fun open(url: String): Boolean = runCatching {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(url)); true
        } else {
            val cmd = when (host.kind) {
                HostKind.Macos -> listOf("open", url)
                HostKind.Windows -> listOf("rundll32", "url.dll,FileProtocolHandler", url)
                else -> listOf("xdg-open", url)
            }
            // true only means the process started, not that the URL opened.
            ProcessBuilder(cmd).start(); true
        }
    }.getOrDefault(false)
}
