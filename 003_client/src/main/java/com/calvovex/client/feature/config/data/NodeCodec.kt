package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.model.NodeConfig
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.singbox.SingBoxParser
import com.calvovex.client.importer.singbox.SingBoxWriter

/**
 * Translates between the in-memory [ProxyNode] and the persisted [NodeRecord]
 * that carries the sing-box outbound.
 */
object NodeCodec {

    /**
     * Record for a parsed [node], stamped with [id] and attributed to subscription
     * [subId] (null for a manually added node). The Shadowsocks/SOCKS `udp` flag is
     * carried through here and re-applied on [node].
     */
    fun record(node: ProxyNode, id: String, subId: String?, addedAt: Long): NodeRecord {
        // Other config types store null, keeping NodeRecord.udp limited to Shadowsocks and SOCKS.
        val udp = when (val c: NodeConfig = node.config) {
            is ShadowsocksConfig -> c.udp
            is SocksConfig -> c.udp
            else -> null
        }
        return NodeRecord(
            id = id,
            name = node.name,
            outbound = SingBoxWriter.outbound(node, id),
            udp = udp,
            subId = subId,
            addedAt = addedAt,
        )
    }

    /**
     * Reconstructs the parsed node from its stored outbound, re-applying the
     * Shadowsocks/SOCKS `udp` flag. Null when the stored outbound can't be parsed.
     */
    fun node(rec: NodeRecord): ProxyNode? {
        val parsed = try {
            SingBoxParser.node(rec.outbound)
        } catch (e: Exception) {
            // Any exception becomes null, so callers get no cause for the failure.
            return null
        }
        // The record's udp flag replaces whatever the parser produced, so the stored flag always
        // wins over the outbound's contents.
        val cfg = when (val c = parsed.config) {
            is ShadowsocksConfig -> c.copy(udp = rec.udp)
            is SocksConfig -> c.copy(udp = rec.udp)
            else -> c
        }
        // The name comes from the record, not from the parsed outbound.
        return ProxyNode(rec.name, cfg)
    }
}
