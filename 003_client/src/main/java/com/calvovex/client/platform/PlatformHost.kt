/*
 * Groups the platform capabilities the app core uses behind one interface. Implementations must
 * supply the required services. Autostart, background checks and connect mode may be null. Several
 * members have defaults: store-side updates, cleartext HTTP allowed for any host, no system share,
 * no extra effects, and preferences kept in one JSON file per name.
 */
package com.calvovex.client.platform

import androidx.compose.runtime.Composable

/**
 * 一个平台"长什么样"：本体用到的平台能力，一组接口放在一处。
 */
interface PlatformHost {
    val kind: HostKind
    val build: AppBuild
    val device: DeviceIdentity
    val dirs: AppDirs
    val secrets: SecretBox
    val network: NetworkMonitor
    val http: HttpTransport
    val links: LinkOpener
    val clipboard: ClipboardAccess
    val notifier: Notifier
    val qr: QrCodes
    val files: FileAccess
    val tunnel: TunnelPermission
    val lifecycle: AppLifecycle

    /** null = 这个平台没有开机自启。 */
    val autostart: Autostart?

    /** 新版本从哪儿来、怎么装。默认把版本留给商店。 */
    val updater: AppUpdater get() = StoreUpdater

    /** 后台定期检查（通知、更新）。null = 这个平台没有。 */
    val background: BackgroundChecks? get() = null

    /** 连接方式（TUN｜系统代理）设置。null = 这个平台没有。 */
    val connectMode: ConnectModeSetting? get() = null

    /** 这一个包是不是开发包。 */
    val debugBuild: Boolean get() = false

    /** 这个主机允不允许明文 HTTP。默认都允许。 */
    fun cleartextAllowed(host: String): Boolean = true

    /** 系统分享。返回 false 表示这个入口在这个平台上没有。 */
    fun shareText(text: String): Boolean = false

    /**
     * 给某个子系统自己的一份键值存储。
     *
     * 默认 = 装在 dirs.data 底下的一个 JSON 文件。
     */
    fun preferences(name: String): KeyValueStore {
        // Trailing slashes are trimmed, so a data dir of "/d/" with name "vpn" gives
        // "/d/vpn.json", not "/d//vpn.json". The name is used as is, so equal names point at the
        // same file path.
        val dir = dirs.data.trimEnd('/')
        return JsonFilePrefs("$dir/$name.json")
    }

    /** 平台自备的副作用。默认什么都不做。 */
    @Composable
    fun Effects() {}
}
