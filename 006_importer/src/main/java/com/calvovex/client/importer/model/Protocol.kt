/*
 * Lists the node protocols the importer recognizes, each with a display name and the udpTransport
 * flag, which is true only for Hysteria2, Hysteria, TUIC and WireGuard.
 */
package com.calvovex.client.importer.model

/** 这版转换器能识别的节点协议。 */
enum class Protocol(val displayName: String, val udpTransport: Boolean) {
    VLESS("VLESS", udpTransport = false),
    VMESS("VMess", udpTransport = false),
    TROJAN("Trojan", udpTransport = false),
    SHADOWSOCKS("Shadowsocks", udpTransport = false),
    HYSTERIA2("Hysteria2", udpTransport = true),
    HYSTERIA("Hysteria", udpTransport = true),
    TUIC("TUIC", udpTransport = true),
    ANYTLS("AnyTLS", udpTransport = false),
    SOCKS("SOCKS5", udpTransport = false),
    HTTP("HTTP", udpTransport = false),
    WIREGUARD("WireGuard", udpTransport = true),
}
