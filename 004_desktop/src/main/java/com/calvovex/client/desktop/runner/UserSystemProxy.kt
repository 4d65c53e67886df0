/*
 * Contract for pointing the OS proxy at a local port and undoing it afterwards.
 */
package com.calvovex.client.desktop.runner

import java.io.IOException

/**
 * 系统代理设置接口。
 */
interface UserSystemProxy {
    fun supported(): Boolean

    // 将系统代理指向 host:port，bypass 为不走代理的地址列表。
    fun set(host: String, port: Int, bypass: List<String>)

    // 还原设置前的系统代理状态。
    @Throws(IOException::class)
    fun restore()
}
