package com.calvovex.client.desktop.update

/**
 * [DesktopInstaller] 装包的结局。
 */
internal sealed interface DesktopInstallResult {
    /** OS 那边已接手。 */
    data object Opened : DesktopInstallResult

    /** 已经装好了。 */
    data object Installed : DesktopInstallResult

    /** 用户取消了，没装。 */
    data object Cancelled : DesktopInstallResult

    /** 装不了，带原因。 */
    data class Failed(val message: String) : DesktopInstallResult
}
