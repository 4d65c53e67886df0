/*
 * Holds stable string error codes, grouped by their second digit: 20xx system, 21xx connection
 * probing, 22xx handshake, 23xx exit-IP check and 24xx platform. Each value is a compile-time
 * constant.
 */
package com.calvovex.client.engine

/**
 * 稳定错误码（NM-2xxx 系统级/连接级）。
 */
object ErrorCodes {
    // ── NM-2xxx 系统级 ──
    const val SERVICE_UNAVAILABLE = "NM-2001"
    const val SITE_UNREACHABLE_USED_CACHE = "NM-2002"
    const val NO_NETWORK = "NM-2003"

    // ── NM-2xxx 连接探测 ──
    const val ALL_TIMED_OUT = "NM-2101"
    const val REFUSED = "NM-2102"
    /**
     * In the mixed results, the transport named first is the one that failed: TCP_FAILED_UDP_OK
     * means TCP failed while UDP worked.
     */
    const val TCP_FAILED_UDP_OK = "NM-2103"
    const val UDP_FAILED_TCP_OK = "NM-2104"
    const val NO_USABLE_TRANSPORT = "NM-2105"
    /**
     * Distinct from ALL_TIMED_OUT and REFUSED, because a connection was still made.
     */
    const val SOME_FAILED_CONNECTED = "NM-2106"

    // ── NM-2xxx 握手 ──
    const val HANDSHAKE_REJECTED = "NM-2201"
    const val HANDSHAKE_TIMEOUT = "NM-2202"
    const val CERT_FAILED = "NM-2203"
    const val HANDSHAKE_RESET = "NM-2204"
    const val WHITELIST_BLOCKED = "NM-2205"
    const val NO_FIRST_BYTE = "NM-2206"

    // ── NM-2xxx 出口 IP 校验 ──
    const val EXIT_MISMATCH = "NM-2301"
    const val EXIT_CHECK_FAILED = "NM-2302" // 探测本身失败，与"校验不匹配"区分

    // ── NM-2xxx 平台 ──
    const val NO_VPN_PERMISSION = "NM-2401"
    const val CORE_START_FAILED = "NM-2402"
}
