package com.calvovex.client.platform

/**
 * 谁来装新版本。
 */
enum class UpdateMode {
    /** 应用自己下载、交给系统安装。 */
    InApp,

    /** 版本由商店说了算。 */
    Store,
}
