/*
 * Round-trip tests for node formats. Each sample node is turned into a share link and parsed back,
 * and also written as a sing-box outbound and parsed back. One test checks how a chain of
 * outbounds is tagged. Another reads a legacy Shadowsocks link whose whole body is base64. The
 * node data comes from Samples.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.link.LinkResult
import com.calvovex.client.importer.link.ShareLinkEncoder
import com.calvovex.client.importer.link.ShareLinkParser
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.singbox.SingBoxParser
import com.calvovex.client.importer.singbox.SingBoxWriter
import com.calvovex.client.importer.text.TextCodec
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals

class LinkAndSingBoxTest {
    @Test
    fun shareLinkEncoderAndParserGiveTheSameNodeBack() {
        // Built here and not kept in Samples.all, so only the link round trip covers a WebSocket
        // path that has its own query string plus an early-data limit.
        val earlyData = Samples.node("ed", VlessConfig("e.example.com", 443, Samples.UUID,
            transport = Transport.WebSocket("/ws?a=1", maxEarlyData = 2048)))
        for (node in Samples.all + earlyData) {
            val link = ShareLinkEncoder.encode(node)
            // The link is the failure message, so a broken case shows the exact string that did
            // not parse back.
            assertEquals(LinkResult.Ok(node), ShareLinkParser.parse(link), link)
        }
    }

    @Test
    fun singBoxWriterAndParserGiveTheSameNodeBack() {
        for (node in Samples.all) {
            val json = SingBoxWriter.outbound(node)
            assertEquals(node, SingBoxParser.node(json), json.toString())
        }
    }

    @Test
    fun chainLinksEachHopToThePreviousWithUniqueTags() {
        // The HTTP sample appears twice, so the second copy has to get the suffixed tag "HTTP 2".
        // Each hop's detour names the tag of the hop before it, and the first hop has no detour.
        val hops = SingBoxWriter.chain(listOf(Samples.httpPlain, Samples.hy2, Samples.httpPlain))
        assertEquals(listOf("HTTP", "HY2", "HTTP 2"), hops.map { it["tag"]?.jsonPrimitive?.content })
        assertEquals(listOf(null, "HTTP", "HY2"), hops.map { it["detour"]?.jsonPrimitive?.content })
    }

    @Test
    fun anOldWholeBase64SsLinkKeepsItsPlugin() {
        // The method, password, host and port are all inside one base64 block. The plugin sits in
        // the query, percent-encoded. The test expects it split at the first ';' into the plugin
        // name and its options.
        val link = "ss://${TextCodec.encodeBase64("aes-128-gcm:pw@1.2.3.4:8388")}?plugin=obfs-local%3Bobfs%3Dhttp#SS"
        val c = (ShareLinkParser.parse(link) as LinkResult.Ok).node.config as ShadowsocksConfig
        assertEquals("obfs-local" to "obfs=http", c.plugin to c.pluginOpts)
    }
}
