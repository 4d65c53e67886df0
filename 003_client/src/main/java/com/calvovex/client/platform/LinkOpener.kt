package com.calvovex.client.platform

/**
 * 打开外链 / 深链。失败不抛，返回 false。
 */
interface LinkOpener {
    /** 能打开 = true，打不开 = false；调用方可据此给 toast。 */
    fun open(url: String): Boolean
}
