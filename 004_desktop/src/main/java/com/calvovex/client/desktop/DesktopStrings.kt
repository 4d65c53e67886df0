/*
 * Holds the fixed desktop UI text. It has prompts asking to install, update, enable, start or
 * restart the background service on macOS, Linux and Windows, tray menu labels, and connection
 * status labels.
 */
package com.calvovex.client.desktop

/**
 * 桌面端的固定文案：提示框、托盘和连接状态。
 */
object DesktopStrings {
    // — 后台服务的安装/更新提示 —
    const val HELPER_PROMPT = "CalvoVex 要安装一个后台服务，用来建立全局连接（只在第一次需要）。"
    const val ASK_CONTINUE = "继续"
    const val ASK_CANCEL = "取消"
    const val ASK_INSTALL_TITLE = "先装一个后台服务"
    /**
     * The macOS and Linux prompts ask for the administrator password, while the Windows ones ask
     * the user to confirm the system's own dialog.
     */
    const val ASK_INSTALL_MAC = "连接需要先装一个后台服务，点继续后输入这台电脑的管理员密码。"
    const val ASK_UPDATE_TITLE = "先更新后台服务"
    const val ASK_UPDATE_MAC = "连接需要先更新后台服务，点继续后输入这台电脑的管理员密码。"
    const val ASK_LINUX_GROUP_TITLE = "先开通后台服务"
    const val ASK_LINUX_GROUP = "连接要用后台服务，需要先让你的账号能用它。点继续后输入这台电脑的管理员密码。"
    const val ASK_LINUX_START_TITLE = "先打开后台服务"
    const val ASK_LINUX_START = "后台服务没在运行，点继续后输入这台电脑的管理员密码把它打开。"
    const val ASK_LINUX_RESTART_TITLE = "先重启后台服务"
    const val ASK_LINUX_RESTART = "后台服务还是旧版本，点继续后输入这台电脑的管理员密码重启它。"
    const val ASK_INSTALL_WINDOWS = "连接需要先装一个后台服务，点继续后在 Windows 弹出的窗口里点「是」。"
    const val ASK_UPDATE_WINDOWS = "连接需要先更新后台服务，点继续后在 Windows 弹出的窗口里点「是」。"

    // — Tray —

    const val TRAY_CONNECT = "连接"
    const val TRAY_DISCONNECT = "断开"
    const val TRAY_OPEN = "打开 CalvoVex"
    const val TRAY_QUIT = "退出"

    // — ConnectionStatus.Phase —

    const val STATUS_DISCONNECTED = "未连接"
    const val STATUS_CONNECTING = "连接中"
    const val STATUS_CONNECTED = "已连接"
}
