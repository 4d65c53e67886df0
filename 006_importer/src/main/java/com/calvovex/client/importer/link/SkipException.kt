package com.calvovex.client.importer.link

import com.calvovex.client.importer.model.IssueCode

/**
 * parser 内部用它表达"这条节点跳过"：[code] 是问题类别，[reason] 是给用户看的原因。
 */
internal class SkipException(val code: IssueCode, val reason: String) : Exception(reason)
