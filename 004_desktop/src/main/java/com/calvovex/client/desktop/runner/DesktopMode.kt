package com.calvovex.client.desktop.runner

/** 桌面接管流量的方式。 */
enum class DesktopMode {
    /** TUN 模式，默认。 */
    TUN,

    /** 起本地入站，并把系统代理指向它。 */
    SYSTEM_PROXY,
    /** 起本地入站，不碰系统代理。 */
    LOCAL_PORT,
}
