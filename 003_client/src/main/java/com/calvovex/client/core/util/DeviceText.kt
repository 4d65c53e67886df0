/*
 * Adapts device wording to the host. A composition local carries the host kind, and the composable
 * lookups pass it to DeviceRes.pick before resolving resources, so callers must provide
 * LocalHostKind or get the Android choice. demoDeviceWords rewrites plain text from an explicit
 * kind.
 */
package com.calvovex.client.core.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.calvovex.client.platform.HostKind
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringArrayResource
import org.jetbrains.compose.resources.stringResource

/**
 * 当前宿主种类，默认 Android；设备词选取据此分叉。
 */
val LocalHostKind: ProvidableCompositionLocal<HostKind> = staticCompositionLocalOf { HostKind.Android }

/**
 * The iOS loop assumes this word is exactly two chars long.
 */
private const val PHONE = "手机"

/** 按当前宿主取设备词资源——见 [DeviceRes] */
@Composable
fun deviceString(t: DeviceRes<StringResource>): String =
    stringResource(t.pick(LocalHostKind.current))

/** 同上、带占位参数 */
@Composable
fun deviceString(t: DeviceRes<StringResource>, vararg args: Any): String =
    stringResource(t.pick(LocalHostKind.current), *args)

/** 同上、数组资源 */
@Composable
fun deviceStringArray(t: DeviceRes<StringArrayResource>): List<String> =
    stringArrayResource(t.pick(LocalHostKind.current))

/**
 * 把文本里的「手机」按宿主换成设备词：桌面整词换成「电脑」；
 * iOS 换成「iPhone」，并在与汉字相邻处补空格；其余宿主原样返回。
 */
fun demoDeviceWords(text: String, kind: HostKind): String {
    if (PHONE !in text) return text
    return when {
        kind.isDesktop -> text.replace(PHONE, "电脑")
        kind == HostKind.Ios -> {
            val out = StringBuilder()
            var i = 0
            while (true) {
                // Searches from i; -1 means no more matches, so the tail is copied and the loop
                // ends.
                val j = text.indexOf(PHONE, i)
                if (j < 0) {
                    out.append(text.substring(i))
                    break
                }
                out.append(text.substring(i, j))
                // 用手机 becomes 用, a space, then the replacement; a match at index 0 gets no leading
                // space.
                if (j > 0 && isHan(text[j - 1])) out.append(' ')
                out.append("iPhone")
                // getOrNull gives null past the end, so a match at the end of the text gets no
                // trailing space.
                if (text.getOrNull(j + 2)?.let(::isHan) == true) out.append(' ')
                // Skips the whole matched word, so matches never overlap.
                i = j + 2
            }
            out.toString()
        }
        else -> text
    }
}

/**
 * Only chars in this range count as Han; full-width punctuation such as 。 falls outside it, so no
 * space is added next to it.
 */
private fun isHan(c: Char): Boolean = c in '一'..'鿿'
