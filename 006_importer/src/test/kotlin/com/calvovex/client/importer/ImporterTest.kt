/*
 * Runs Importer.parse on whole pasted texts and checks the detected SourceFormat and the nodes
 * kept in input order. It also checks the groups, rules and chains, and the issue raised for each
 * line that is not kept. Share links, a Base64 list, Clash YAML and sing-box JSON are covered. So
 * are duplicate detection against saved nodes and a quoted YAML value containing '#'.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.Samples.UUID
import com.calvovex.client.importer.model.ChainDraft
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.model.Protocol
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SourceFormat
import com.calvovex.client.importer.model.TlsSettings
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.WireGuardConfig
import com.calvovex.client.importer.text.TextCodec
import kotlin.test.Test
import kotlin.test.assertEquals

class ImporterTest {
    /**
     * A VMess JSON body with grpc transport, whose path is the service name; the test
     * Base64-encodes it into a vmess link.
     */
    private val vmessJson = """{"v":"2","ps":"VMess","add":"m.example.com","port":443,"id":"$UUID","aid":"0","net":"grpc","path":"svc","tls":"tls","sni":"m.example.com"}"""

    @Test
    fun shareLinksOfEveryProtocolAndEveryKindOfNoise() {
        // Eleven good links, one per protocol, sit among seven bad or noisy lines. The socks link
        // is embedded in a sentence with text before it.
        val text = """
            vless://$UUID@[2001:db8::5]:443?encryption=none&security=tls&sni=v.example.com&type=ws&host=v.example.com&path=%2Fws%3Fed%3D2048#VLESS%20WS
            vmess://${TextCodec.encodeBase64(vmessJson)}
            trojan://pw@t.example.com:443#Trojan
            ss://${TextCodec.encodeBase64("aes-128-gcm:pw@1.2.3.4:8388")}#SS
            hy2://pw@h.example.com:443/?sni=h.example.com&mport=20000-30000#HY2
            hysteria://h1.example.com:443?auth=a&peer=h1.example.com&upmbps=20
            tuic://$UUID:pw@tu.example.com:443?congestion_control=bbr&alpn=h3#TUIC
            anytls://pw@an.example.com:443?sni=an.example.com#AnyTLS
            节点：socks5://u:p@10.0.0.1:1080#SOCKS，
            http://10.0.0.3:3128#HTTP
            wireguard://${TextCodec.percentEncode(Samples.KEY1)}@wg.example.com:51820?publickey=${TextCodec.percentEncode(Samples.KEY2)}&address=10.0.0.2/32&reserved=AQID#WG
            vless://not-a-uuid@x.example.com:443#bad
            vmess://%%%notbase64
            ssr://abcdef
            https://t.me/proxy?server=1.2.3.4&port=443&secret=ab
            https://sub.example.com/api/v1/client/subscribe?token=abc
            https://t.me/lumen_channel
            随便一句话
        """.trimIndent()
        val r = Importer.parse(text)
        assertEquals(SourceFormat.SHARE_LINKS, r.format)
        assertEquals(Protocol.entries.toSet(), r.nodes.map { it.node.protocol }.toSet())
        // Eleven nodes, one per Protocol entry; each broken line turns into an issue instead of a
        // node.
        assertEquals(11, r.nodes.size)
        val byName = r.nodes.associate { it.node.name to it.node }
        val vless = byName.getValue("VLESS WS")
        // LinkParts keeps the IPv6 brackets, but the stored server has them removed.
        assertEquals("2001:db8::5", vless.server)
        // The path %2Fws%3Fed%3D2048 decodes to "/ws?ed=2048", from which ws() takes 2048 as early
        // data.
        assertEquals(Transport.WebSocket("/ws", "v.example.com", maxEarlyData = 2048), vless.transport)
        assertEquals(Transport.Grpc("svc"), byName.getValue("VMess").transport)
        // The Trojan link has no security parameter, yet it gets TLS.
        assertEquals(TlsSettings(), byName.getValue("Trojan").tls) // TLS by default
        // Read from the old form, where the whole body is Base64.
        assertEquals("aes-128-gcm", (byName.getValue("SS").config as ShadowsocksConfig).method)
        assertEquals(listOf(PortRange(20000, 30000)), (byName.getValue("HY2").config as Hysteria2Config).ports)
        assertEquals(listOf(1, 2, 3), (byName.getValue("WG").config as WireGuardConfig).reserved)
        // The hysteria link has no fragment, so its name is host:port.
        assertEquals(Protocol.HYSTERIA, byName.getValue("h1.example.com:443").protocol) // no name: host:port

        // Issues follow input order: bad UUID, bad Base64, ShadowsocksR, t.me proxy, subscription
        // address, Telegram channel page, then the line with no link.
        assertEquals(
            listOf(IssueCode.INVALID_FIELD, IssueCode.BAD_ENCODING, IssueCode.UNSUPPORTED_PROTOCOL, IssueCode.TELEGRAM_PROXY,
                IssueCode.SUBSCRIPTION_URL, IssueCode.WEB_URL, IssueCode.NOT_NODE_LINK),
            r.issues.map { it.code },
        )
        // A broken link is shown without its userinfo.
        assertEquals("vless://…@x.example.com:443", r.issues[0].subject)
        // Only the subscription address is collected for fetching.
        assertEquals(listOf("https://sub.example.com/api/v1/client/subscribe?token=abc"), r.subscriptionUrls)
        // The sixth issue is the web page, and its URL is kept for the user to check.
        assertEquals("https://t.me/lumen_channel", r.issues[5].url)
    }

    @Test
    fun clashYamlGivesNodesGroupsRulesAndChains() {
        val r = Importer.parse(CLASH)
        assertEquals(SourceFormat.CLASH_META, r.format)
        assertEquals(listOf("香港 01", "JP"), r.nodes.map { it.node.name })
        assertEquals(Transport.WebSocket("/ws", "hk.example.com"), r.nodes[0].node.transport)
        // Three proxy entries are counted, even though the snell one is refused.
        assertEquals(3, r.entryCount)
        assertEquals(listOf(IssueCode.UNSUPPORTED_PROTOCOL), r.issues.map { it.code })
        assertEquals(listOf("Proxy", "Chain"), r.groups.map { it.name })
        assertEquals(listOf("DOMAIN-SUFFIX", "GEOIP", "MATCH"), r.rules.map { it.type })
        // The relay group also becomes a chain draft, with its proxies in order.
        assertEquals(listOf(ChainDraft("Chain", listOf("JP", "香港 01"))), r.chains)
    }

    @Test
    fun singBoxJsonGivesNodesGroupsDetourChainsAndRoute() {
        // B reaches its server through A via detour. The ssh outbound is unsupported, and the
        // direct one is not a node.
        val r = Importer.parse(
            """{"outbounds":[
              {"type":"selector","tag":"select","outbounds":["B","A"]},
              {"type":"shadowsocks","tag":"A","server":"1.2.3.4","server_port":8388,"method":"aes-128-gcm","password":"pw"},
              {"type":"trojan","tag":"B","server":"t.example.com","server_port":443,"password":"pw","tls":{"enabled":true},"detour":"A"},
              {"type":"ssh","tag":"C","server":"c.example.com","server_port":22},
              {"type":"direct","tag":"direct"}],
             "route":{"rules":[{"action":"sniff"},{"domain_suffix":["cn"],"outbound":"direct"}],"final":"select"}}""",
        )
        assertEquals(SourceFormat.SING_BOX, r.format)
        assertEquals(listOf("A", "B"), r.nodes.map { it.node.name })
        assertEquals(listOf(ProxyGroup("select", "select", listOf("B", "A"))), r.groups)
        // The detour makes a chain named "A → B", listed from A to B.
        assertEquals(listOf(ChainDraft("A → B", listOf("A", "B"))), r.chains)
        assertEquals(listOf(IssueCode.UNSUPPORTED_PROTOCOL), r.issues.map { it.code })
        // A, B and C count as entries; the selector and direct outbounds do not.
        assertEquals(3, r.entryCount)
        // Of the two route rules, only the domain_suffix one counts; the sniff action does not.
        assertEquals(1, r.ruleCount)
    }

    @Test
    fun base64ListAndDuplicates() {
        val links = "trojan://pw@t.example.com:443#A\ntrojan://pw@t.example.com:443#A again\nhy2://pw@h.example.com:443#B"
        val r = Importer.parse(TextCodec.encodeBase64(links))
        assertEquals(SourceFormat.BASE64_LINKS, r.format)
        // The second trojan link matches the first apart from its name, so only "A" is kept and
        // one DUPLICATE issue is raised.
        assertEquals(listOf("A", "B"), r.nodes.map { it.node.name })
        assertEquals(IssueCode.DUPLICATE, r.issues.single().code)
        val saved = Importer.parse("hy2://pw@H.example.com:443#saved").nodes.single().node
        // The hy2 node at index 1 matches the saved node even though the host case and name
        // differ, so it maps to id-7.
        assertEquals(mapOf(1 to "id-7"), Importer.duplicates(r, listOf("id-7" to saved)))
    }

    companion object {
        /**
         * Three proxies, one of an unsupported type, plus two groups and three rules, written in
         * both flow and block style.
         */
        val CLASH = """
            proxies:
              - {name: "香港 01", type: vless, server: hk.example.com, port: 443, uuid: $UUID, network: ws, tls: true, servername: hk.example.com, ws-opts: {path: /ws, headers: {Host: hk.example.com}}}
              - name: JP
                type: ss
                server: 1.2.3.4
                port: 8388
                cipher: aes-256-gcm
                password: pw
              - {name: Snell, type: snell, server: s.example.com, port: 1}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [JP, "香港 01"]}
              - {name: Chain, type: relay, proxies: [JP, "香港 01"]}
            rules:
              - DOMAIN-SUFFIX,google.com,Proxy
              - GEOIP,CN,DIRECT
              - MATCH,Proxy
        """.trimIndent()
    }

    @Test
    fun aClashQuotedValueSpanningLinesKeepsItsHash() {
        val r = Importer.parse("""
            proxies:
              - name: JP
                type: ss
                server: 1.2.3.4
                port: 8388
                cipher: aes-256-gcm
                password: "p1
                  #p2"
        """.trimIndent())
        // The quoted value folds across lines into one space, and the '#' inside it is kept rather
        // than taken as a comment.
        assertEquals("p1 #p2", (r.nodes.single().node.config as ShadowsocksConfig).password)
    }
}
