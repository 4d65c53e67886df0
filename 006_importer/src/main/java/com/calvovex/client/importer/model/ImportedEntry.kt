package com.calvovex.client.importer.model

/** 一个成功解析出的节点 + 它来自哪一行（展示 & 定位）。 */
data class ImportedEntry(
    val node: ProxyNode,
    val where: String,
)
