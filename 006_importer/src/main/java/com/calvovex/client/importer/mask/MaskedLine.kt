package com.calvovex.client.importer.mask

/**
 * 隐私预览的一行：[field] 标类别；[value] 仅对非敏感字段给可见文本（节点摘要、订阅名）。
 * 所有密钥字段 [value] 恒为 null——渲染成「已遮住」，绝不回显。
 */
data class MaskedLine(val field: MaskedField, val value: String?)
