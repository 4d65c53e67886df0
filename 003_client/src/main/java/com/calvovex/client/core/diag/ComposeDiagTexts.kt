/*
 * Resolves diagnostic report texts by mapping each key to a resource name and loading that string
 * resource.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.core.util.Texts
import com.calvovex.client.diagnostics.report.DiagTexts
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.allStringResources

/**
 * 报告文本表的实现（见 [DiagTexts]）——按 key 从字符串资源里查真实文案。
 *
 * 资源里找不到就当场抛异常，不给报告里塞 key 文本。
 */
object ComposeDiagTexts : DiagTexts {
    /** 按资源名索引的全部字符串资源，只扫一次、缓存起来。 */
    private val byName by lazy { Res.allStringResources }

    override fun text(key: DiagTexts.T, vararg args: Any): String {
        val resName = DiagTexts.resourceName(key)
        val res = byName[resName]
            ?: error("strings_diagnostics.xml 里没有 $resName")
        // With no arguments the plain overload is used, so the text is not run through formatting.
        return if (args.isEmpty()) Texts.getString(res) else Texts.getString(res, *args)
    }
}
