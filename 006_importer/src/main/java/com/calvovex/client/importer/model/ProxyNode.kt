/*
 * Wraps a named NodeConfig and derives values from it by matching on the concrete config type: a
 * display label, a host:port string, a key for spotting duplicate nodes, UDP support, and the TLS
 * and transport settings of the variants that carry them.
 */
package com.calvovex.client.importer.model

import com.calvovex.client.importer.text.Hosts

data class ProxyNode(
    val name: String,
    val config: NodeConfig,
) {
    val protocol: Protocol get() = config.protocol
    val server: String get() = config.server
    val port: Int get() = config.port

    /**
     * Reality appears only when the TLS settings of VLESS or Trojan hold Reality parameters; SOCKS
     * version "5" shows as SOCKS5, and any other version is appended, so "4" gives SOCKS4.
     */
    val protocolLabel: String
        get() = when (val c = config) {
            is VlessConfig -> when {
                c.tls?.reality != null -> "VLESS Reality"
                else -> "VLESS"
            }
            is TrojanConfig -> when {
                c.tls.reality != null -> "Trojan Reality"
                else -> "Trojan"
            }
            is HttpConfig -> if (c.tls != null) "HTTPS" else "HTTP"
            is SocksConfig -> if (c.version == "5") "SOCKS5" else "SOCKS${c.version}"
            else -> c.protocol.displayName
        }

    val hostPort: String get() = Hosts.joinHostPort(server, port)

    /**
     * Two nodes with different names but the same protocol, server, port and credential get the
     * same key; bracket characters are trimmed from both ends, so "[2001:DB8::1]" becomes
     * "2001:db8::1".
     */
    val identityKey: String
        get() = listOf(
            protocol.name,
            server.lowercase().trim('[', ']'),
            port.toString(),
            config.credential,
        ).joinToString("|")

    /**
     * Shadowsocks and SOCKS5 report UNKNOWN unless udp is true; for Shadowsocks, udpOverTcp also
     * counts as YES.
     */
    val udpSupport: UdpSupport
        get() = when (val c = config) {
            is VmessConfig, is VlessConfig, is TrojanConfig, is Hysteria2Config,
            is HysteriaConfig, is TuicConfig, is AnyTlsConfig, is WireGuardConfig -> UdpSupport.YES
            is ShadowsocksConfig -> if (c.udp == true || c.udpOverTcp) UdpSupport.YES else UdpSupport.UNKNOWN
            is HttpConfig -> UdpSupport.NO
            is SocksConfig -> when {
                c.version != "5" -> UdpSupport.NO
                c.udp == true -> UdpSupport.YES
                else -> UdpSupport.UNKNOWN
            }
        }

    val tls: TlsSettings? get() = when (val c = config) {
        is VlessConfig -> c.tls
        is VmessConfig -> c.tls
        is TrojanConfig -> c.tls
        is Hysteria2Config -> c.tls
        is HysteriaConfig -> c.tls
        is TuicConfig -> c.tls
        is AnyTlsConfig -> c.tls
        is HttpConfig -> c.tls
        is ShadowsocksConfig, is SocksConfig, is WireGuardConfig -> null
    }

    val transport: Transport? get() = when (val c = config) {
        is VlessConfig -> c.transport
        is VmessConfig -> c.transport
        is TrojanConfig -> c.transport
        else -> null
    }

}
