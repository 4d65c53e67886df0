/*
 * Wraps the suspending Compose resource lookups in runBlocking so synchronous callers get
 * localized strings and arrays; each call blocks its thread until the lookup returns.
 */
package com.calvovex.client.core.util

import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * 从共享代码同步取本地化字符串 (适配层)。
 *
 * 调用点保持同步可调用, 内部以 runBlocking 调 Compose 资源系统取串。
 */
object Texts {
    fun getString(res: StringResource): String = runBlocking { org.jetbrains.compose.resources.getString(res) }
    /**
     * Spreads args into the lookup as format arguments.
     */
    fun getString(res: StringResource, vararg args: Any): String =
        runBlocking { org.jetbrains.compose.resources.getString(res, *args) }

    /** 取 string-array 资源。 */
    fun getStringArray(res: StringArrayResource): List<String> =
        runBlocking { org.jetbrains.compose.resources.getStringArray(res) }
}
