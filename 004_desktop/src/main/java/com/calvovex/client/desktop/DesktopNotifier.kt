/*
 * Holds the desktop connection status and routes notifications. notify goes to the tray's message
 * flow while trayAvailable is true, and to the OS otherwise. post tries an OS notification with a
 * click callback and falls back to notify. Clicks from the OS callback, clickedOutside or
 * openPending all end in clicked, which clears the pending deeplink and emits it on clicks.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.platform.ConnectionStatus
import com.calvovex.client.platform.Notifier
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 桌面端的 [Notifier]：持有连接状态，把通知交给托盘或系统，并转发通知点击。
 * 托盘 UI 通过 [state]/[messages] 展示。
 */
class DesktopNotifier(
    private val os: DesktopOs,
) : Notifier {
    private val _state = MutableStateFlow(ConnectionStatus(ConnectionStatus.Phase.Disconnected, DesktopStrings.STATUS_DISCONNECTED))
    val state: StateFlow<ConnectionStatus> = _state.asStateFlow()

    /** (title, body) — 仅在 [trayAvailable] 期间发给托盘，否则走系统通知。 */
    private val _messages = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val messages: SharedFlow<Pair<String, String>> = _messages.asSharedFlow()

    /** 为 true 时 [notify] 交给托盘，否则交给系统。 */
    @Volatile var trayAvailable: Boolean = false

    /** 通知点击的信号，携带通知的 deeplink。 */
    private val _clicks = MutableSharedFlow<String?>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val clicks: SharedFlow<String?> = _clicks.asSharedFlow()

    /** 最近一次 [post] 的 deeplink 与发出时间。 */
    @Volatile private var pending: Pair<String?, Long>? = null

    override suspend fun requestPermission(): Boolean = true

    override fun status(status: ConnectionStatus) {
        _state.value = status
    }

    override fun notify(
        title: String,
        body: String,
    ) {
        if (trayAvailable) {
            // With DROP_OLDEST and a 16-slot buffer, tryEmit never fails; if the tray falls 16
            // messages behind, the oldest ones are lost.
            _messages.tryEmit(title to body)
        } else {
            os.notify(title, body)
        }
    }

    /**
     * 发一条系统通知，点击后发出 [deeplink]；系统通知发不出时退回 [notify]。总是返回 true。
     */
    override fun post(
        id: String,
        channel: String,
        title: String,
        body: String,
        deeplink: String?,
    ): Boolean {
        // Recorded before the OS call, so a later click clears it through clicked, and openPending
        // can replay it within its age limit.
        pending = deeplink to System.currentTimeMillis()
        val posted = os.postNotification(id, title, body, deeplink) { clicked(deeplink) }
        if (!posted) notify(title, body)
        // Returns true whether or not the OS accepted the notification; a refusal only changes the
        // route to notify.
        return true
    }

    /** 通知在别处被点击时调用。 */
    fun clickedOutside(link: String?) {
        clicked(link)
    }

    /** 最近一次 [post] 未超过 [maxAgeMs] 时当作已点击并返回 true；过期则丢弃。 */
    fun openPending(maxAgeMs: Long = 10 * 60_000L): Boolean {
        val (link, at) = pending ?: return false
        // Example: with the default 600,000 ms, a post made 11 minutes ago is past the limit, so
        // it is cleared and false is returned; a post made 9 minutes ago is opened.
        if (System.currentTimeMillis() - at > maxAgeMs) {
            pending = null
            return false
        }
        clicked(link)
        return true
    }

    private fun clicked(link: String?) {
        pending = null
        _clicks.tryEmit(link)
    }
}
