/*
 * Lists the kinds of imported content that can be told apart, each with a Chinese display label.
 */
package com.calvovex.client.importer.model

enum class SourceFormat(val label: String) {
    SHARE_LINKS("节点链接"),
    BASE64_LINKS("Base64 链接列表"),
    CLASH("Clash 格式"),
    CLASH_META("Clash Meta 格式"),
    SING_BOX("sing-box 格式"),
    HTML("网页"),
    EMPTY("空内容"),
    UNKNOWN("认不出的内容")
}
