/*
 * Why a candidate was left out; each reason carries a display note.
 */
package com.calvovex.client.engine.select

/**
 * 这一轮为什么没去试它。
 */
enum class SkipReason(val note: String) {
    DISABLED("规则停用"),
    CORE_TOO_OLD("内核版本不够"),
    UNSUPPORTED("内核里没有这种协议"),
    IPV6_UNAVAILABLE("本机 IPv6 不通"),
}
