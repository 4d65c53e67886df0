/*
 * Enumerates connection phases, RESOLVE through VERIFY_EXIT, each paired with the lowercase string
 * used as its wire name.
 */
package com.calvovex.client.engine

/** 단계와 그 전송용 이름([wire]). */
enum class Phase(val wire: String) {
    RESOLVE("resolve"),
    TCP_CONNECT("tcp_connect"),
    UDP_HANDSHAKE("udp_handshake"),
    TLS_HANDSHAKE("tls_handshake"),
    AUTH("auth"),
    FIRST_BYTE("first_byte"),
    VERIFY_EXIT("verify_exit"),
}
