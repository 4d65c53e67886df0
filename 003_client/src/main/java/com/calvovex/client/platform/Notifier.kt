/*
 * Defines system notifications. The default post ignores id, channel and deeplink, passes only
 * title and body to notify, and always returns true.
 */
package com.calvovex.client.platform

/**
 * 系统通知：显示连接状态、弹通知、申请权限。
 *
 * [post] 默认只调用 [notify]，实现可按 id / channel / deeplink 自行处理。
 */
interface Notifier {
    /** 要权限的平台先申请；无所谓的直接返回已允许（或空操作）。 */
    suspend fun requestPermission(): Boolean
    fun status(status: ConnectionStatus)
    fun notify(title: String, body: String)
    fun post(
        id: String,
        channel: String,
        title: String,
        body: String,
        deeplink: String? = null,
    ): Boolean = run { notify(title, body); true }
}
