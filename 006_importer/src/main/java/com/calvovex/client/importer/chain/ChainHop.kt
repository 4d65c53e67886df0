package com.calvovex.client.importer.chain

import com.calvovex.client.importer.model.Protocol
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.UdpSupport

/** 链中的一个 hop。 */
data class ChainHop(
    val id: String,
    val name: String,
    val protocol: Protocol?,
    val protocolLabel: String,
    val server: String,
    val udp: UdpSupport,
    val isCalvoVex: Boolean = false,
    val whitelistEnabled: Boolean = false,
) {
    /** 自身传输可承 UDP 的 hop(CalvoVex 除外)。 */
    val needsUdpCarrier: Boolean get() = !isCalvoVex && protocol?.udpTransport == true

    companion object {
        /**
         * A measured testedUdp replaces the node's declared udpSupport. Hops built here always
         * keep isCalvoVex and whitelistEnabled false, so needsUdpCarrier depends only on protocol.
         */
        fun of(id: String, node: ProxyNode, testedUdp: UdpSupport? = null) = ChainHop(
            id = id, name = node.name, protocol = node.protocol, protocolLabel = node.protocolLabel,
            server = node.server, udp = testedUdp ?: node.udpSupport,
        )
    }
}
