package com.calvovex.client.engine

/** 每站出口探测位：站点 + 结果 + 可选 HTTP/ms/note。 */
data class SiteCheck(
    val site: String,
    val result: String,
    val httpStatus: Int? = null,
    val ms: Long? = null,
    val note: String? = null,
)
