/*
 * Defines a minimal key/value store. editNow falls back to edit unless an implementation overrides
 * it, so by default it gives no stronger write guarantee than edit.
 */
package com.calvovex.client.platform

/**
 * 跨进程持久化的极小 K/V 面。
 *
 * [edit] 同步改内存，落盘方式由实现自己决定。
 */
interface KeyValueStore {
    fun getString(key: String, defaultValue: String?): String?
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    /** 批量写：[block] 里的改动一次提交。 */
    fun edit(block: Editor.() -> Unit)

    /**
     * 用于需要“返回即落盘”的写入；默认直接走 [edit]，实现可改为同步落盘。
     */
    fun editNow(block: Editor.() -> Unit) = edit(block)

    interface Editor {
        fun putString(key: String, value: String)
        fun putBoolean(key: String, value: Boolean)
        fun remove(key: String)
    }
}
