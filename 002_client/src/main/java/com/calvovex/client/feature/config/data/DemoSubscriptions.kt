/*
 * Serves canned subscription responses for reserved demo hosts and documentation address ranges,
 * so the importer can run without a network. `handles` decides from a URL's host whether the URL
 * belongs here. `fetch` then picks a response by host and path, and sends any body through
 * `SubscriptionClient.judge` with headers parsed by `SubscriptionHeaders`, the same as for
 * downloaded content. The fixture builders below make the bodies and header metadata. The object
 * keeps no state, and each call rebuilds its strings from constants.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionClient
import com.calvovex.client.importer.subscription.SubscriptionHeaders
import com.calvovex.client.importer.subscription.SubscriptionMeta
import com.calvovex.client.importer.text.TextCodec
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/**
 * 演示订阅源：对 `*.example` 等保留演示域名及 RFC 5737 文档地址段，
 * 返回内存中的伪订阅内容，不走网络。
 */
object DemoSubscriptions {
    /** 演示 Lumen 订阅（YAML + 全套头部）。 */
    const val LUMEN_URL = "https://sub.lumen.example/s/9d2f0c4e7a1b"

    /** 演示兴桥机场：拉取时返回 403 拒绝访问。 */
    const val XINGQIAO_URL = "https://sub.xingqiao.example/link/7c1e93"

    /** [handles] 认领的 RFC 5737 文档地址段前缀。 */
    private val docNets = listOf("192.0.2.", "198.51.100.", "203.0.113.")

    /**
     * 判断 url 的主机是否由本类接管：`.example` 保留 TLD、example.com / example.net / example.org
     * 及其子域，或 [docNets] 中的文档地址段。
     */
    fun handles(url: String): Boolean {
        val host =
            url
                .substringAfter("://", "")
                .substringBefore('/')
                .substringBefore('?')
                .substringBefore('#')
                .substringAfterLast('@') // 剥 userinfo（`user:pass@host`）
                .substringBefore(':') // 剥 port
                .trim('[', ']') // IPv6 字面量括号
                .lowercase()
        // Any URL without a scheme separator ends up here and is not claimed.
        if (host.isEmpty()) return false
        // Matches the bare `example` label or any subdomain under it. The leading dot in
        // `.example` keeps hosts such as `myexample` from matching.
        val isExampleTld = host == "example" || host.endsWith(".example")
        return isExampleTld ||
            listOf("example.com", "example.net", "example.org").any { host == it || host.endsWith(".$it") } ||
            docNets.any { host.startsWith(it) }
    }

    /**
     * 按主机和路径返回演示拉取结果：Lumen 的 `/b64` 路径返回 base64 分享链接、`/html` 路径返回登录页、
     * 其余路径返回 YAML 订阅；兴桥返回 403；其他主机按域名解析失败处理。
     */
    fun fetch(url: String): FetchOutcome {
        // This host parsing is simpler than in `handles`: userinfo and port are left in place. So
        // `host` only equals a known name when the URL has neither.
        val host = url.substringAfter("://").substringBefore('/').lowercase()
        // The path is everything after the first occurrence of the host, including any query
        // string. So `/b64?x=1` does not satisfy the `endsWith("/b64")` test below.
        val path = url.substringAfter(host, "").lowercase()
        val outcome =
            when {
                // base64 编码的分享链接
                host == "sub.lumen.example" && path.endsWith("/b64") -> {
                    // The link list is base64-encoded so that `judge` gets the encoded form, as a
                    // real base64 subscription would deliver it. Empty headers mean no metadata is
                    // attached.
                    val body = TextCodec.encodeBase64(BOARD20_LINKS)
                    SubscriptionClient.judge(body, SubscriptionHeaders.parse(emptyMap()), body.length)
                }
                // 登录页 HTML，交给 judge 按内容判定
                host == "sub.lumen.example" && path.contains("/html") -> {
                    // No length is passed here, unlike the other two Lumen branches. The body is
                    // left for `judge` to classify by its content.
                    SubscriptionClient.judge(LOGIN_PAGE, SubscriptionHeaders.parse(emptyMap()))
                }
                // 正常订阅：YAML + 全套头部（流量/到期/标题/刷新间隔）
                host == "sub.lumen.example" -> {
                    val body = lumenYaml()
                    // `body.length` counts UTF-16 chars, not bytes. The Chinese node names make
                    // these two numbers differ.
                    SubscriptionClient.judge(body, lumenMeta(), body.length)
                }
                // Any path on this host fails with 403, so `xingqiaoYaml` is never returned from
                // `fetch`.
                host == "sub.xingqiao.example" ->
                    FetchOutcome.Failure(FetchFailure.FORBIDDEN, "订阅地址拒绝访问（403），可能已经过期或被提供方重置", 403)
                else -> {
                    // Every other host, including documentation addresses and other `.example`
                    // names that `handles` accepts, is reported as a DNS failure with no status
                    // code.
                    FetchOutcome.Failure(
                        FetchFailure.DNS,
                        "找不到订阅地址的服务器（域名解析不了）。可能是网络问题，也可能这个地址要先连上代理才能打开",
                    )
                }
            }
        return outcome
    }

    // ---- fixtures ----

    private const val GIB = 1024L * 1024 * 1024

    /** 演示 Reality 公钥。 */
    private const val PBK = "Z84J2IelR9ch3k8VjBOvKpM5c2tWx7qYfL0uNaHgDsE"

    /** 三条分享链接（VLESS Reality / Trojan / Hysteria2），末尾附一行非节点链接。 */
    const val BOARD20_LINKS =
        "vless://0f4c8a2e-6b1d-4e3a-9c7f-2a5b8d1e3f60@jp01.lumen.example:443?" +
            "encryption=none&flow=xtls-rprx-vision&security=reality&" +
            "sni=www.example.org&fp=chrome&pbk=$PBK&sid=6ba85179&type=tcp#%E4%B8%9C%E4%BA%AC%2001\n" +
            "trojan://pw-hk-02@hk02.lumen.example:443?security=tls&sni=hk02.lumen.example&type=tcp#%E9%A6%99%E6%B8%AF%2002\n" +
            "hysteria2://la-pass@203.0.113.90:8443/?sni=la.example.net&obfs=salamander&obfs-password=xyz#%E6%B4%9B%E6%9D%89%E7%9F%B6%E8%87%AA%E5%BB%BA\n" +
            "https://t.me/lumen_channel\n"

    /** 演示登录页 HTML。 */
    private const val LOGIN_PAGE = "<!DOCTYPE html><html><head><title>Sign in</title></head><body>Please sign in.</body></html>"

    /**
     * This is noon UTC on 2027-02-01 as epoch seconds. It is used as the `expire` field in
     * `lumenMeta`.
     */
    fun expire20270201(): Long = LocalDateTime(LocalDate(2027, 2, 1), LocalTime(12, 0)).toInstant(TimeZone.UTC).epochSeconds

    /** Lumen 头部元数据（流量、到期 2027-02-01、base64 标题、24 小时刷新间隔）。 */
    fun lumenMeta(): SubscriptionMeta =
        SubscriptionHeaders.parse(
            mapOf(
                "subscription-userinfo" to
                    listOf(
                        "upload=2576980377; " +
                            "download=65283502899; " +
                            "total=${200 * GIB}; expire=${expire20270201()}",
                    ),
                "profile-title" to listOf("base64:${TextCodec.encodeBase64("Lumen Net")}"),
                "profile-update-interval" to listOf("24"),
            ),
        )

    /** Lumen 订阅 body：12 个节点、3 个分组、412 条规则。 */
    fun lumenYaml(): String =
        buildString {
            // The YAML sections in order are `mixed-port`, `proxies`, `proxy-groups` and `rules`.
            // Each entry uses inline flow mappings indented by two spaces.
            append("mixed-port: 7890").append('\n')
            append("proxies:").append('\n')
            // The node count comes to 12: six Reality, two trojan, one tuic and three hysteria2.
            // The order below interleaves them.
            appendReality("东京 01", "jp01.lumen.example", "7a3c1e52-0d4b-4f6a-9e21-5b8c7d6e4f30")
            appendReality("东京 02", "jp02.lumen.example", "8b4d2f63-1e5c-4a7b-8f32-6c9d8e7f5a41")
            append("""  - {name: "香港 01", type: trojan, server: hk01.lumen.example, port: 443, password: pw-hk-01, sni: hk01.lumen.example, udp: true}""").append('\n')
            append(
                """  - {name: "新加坡 01", type: tuic, server: sg01.lumen.example, port: 443, uuid: 9c5e3a74-2f6d-4b8c-9a43-7d0e9f8a6b52, password: lumen-tuic-pass, congestion-controller: bbr, alpn: [h3], sni: sg01.lumen.example}""",
            ).append('\n')
            appendHy2("洛杉矶 01", "us01.lumen.example")
            appendReality("东京 03", "jp03.lumen.example", "ad6f4b85-3a7e-4c9d-8b54-8e1f0a9b7c63")
            appendReality("大阪 01", "osa01.lumen.example", "be7a5c96-4b8f-4dae-9c65-9f2a1bac8d74")
            appendReality("首尔 01", "kr01.lumen.example", "cf8b6da7-5c9a-4ebf-8d76-a03b2cbd9e85")
            appendReality("台北 01", "tw01.lumen.example", "d09c7eb8-6dab-4fc0-9e87-b14c3dcea096")
            append("""  - {name: "香港 02", type: trojan, server: hk02.lumen.example, port: 443, password: pw-hk-02, sni: hk02.lumen.example, udp: true}""").append('\n')
            appendHy2("洛杉矶 02", "us02.lumen.example")
            appendHy2("圣何塞 01", "sjc01.lumen.example")
            // -- proxy-groups --
            append("proxy-groups:").append('\n')
            // Group members must match proxy names exactly. This group lists only five of the
            // twelve nodes plus `DIRECT`.
            append("""  - {name: 🚀 节点选择, type: select, proxies: [东京 01, 东京 02, 香港 01, 新加坡 01, 洛杉矶 01, DIRECT]}""").append('\n')
            append("""  - {name: 🎯 全球直连, type: select, proxies: [DIRECT, 🚀 节点选择]}""").append('\n')
            append("""  - {name: 🛑 广告拦截, type: select, proxies: [REJECT, DIRECT]}""").append('\n')
            // -- rules（412 条）--
            append("rules:").append('\n')
            // The loops add 8 + 200 + 150 + 48 = 406 rules, and the six fixed lines after them
            // make the 412 stated above.
            for (i in 1..8) append("  - DOMAIN-SUFFIX,ads$i.lumen-rules.example,🛑 广告拦截").append('\n')
            for (i in 1..200) append("  - DOMAIN-SUFFIX,site$i.lumen-rules.example,🚀 节点选择").append('\n')
            for (i in 1..150) append("  - DOMAIN-SUFFIX,cn$i.lumen-rules.example,🎯 全球直连").append('\n')
            for (i in 1..48) append("  - DOMAIN-KEYWORD,kw$i-lumen,🚀 节点选择").append('\n')
            // `no-resolve` keeps the rule to literal IPs. The range is the same RFC 5737 block
            // that `handles` claims.
            append("  - IP-CIDR,198.51.100.0/24,🎯 全球直连,no-resolve").append('\n') // IP-CIDR 规则（纯 IPv4）
            append("  - IP-CIDR6,2001:db8::/32,DIRECT").append('\n') // IP-CIDR6 规则（纯 IPv6）
            append("  - GEOSITE,cn,🎯 全球直连").append('\n')
            append("  - GEOIP,LAN,DIRECT").append('\n')
            append("  - GEOIP,CN,🎯 全球直连").append('\n')
            // `MATCH` is the catch-all and has to be the final rule. Rules after it would never be
            // reached.
            append("  - MATCH,🚀 节点选择").append('\n')
        }

    /**
     * These nodes share `PBK` and short-id `6ba85179` with the VLESS link in `BOARD20_LINKS`. Only
     * name, server and uuid vary.
     */
    private fun StringBuilder.appendReality(
        n: String,
        server: String,
        uuid: String,
    ) = append("""  - {name: "$n", type: vless, server: $server, port: 443, uuid: $uuid, network: tcp, tls: true, udp: true, flow: xtls-rprx-vision, servername: www.example.org, client-fingerprint: chrome, reality-opts: {public-key: $PBK, short-id: 6ba85179}}""").append('\n')

    /**
     * The SNI is always the server hostname itself, and every node shares one password.
     */
    private fun StringBuilder.appendHy2(
        n: String,
        server: String,
    ) = append("""  - {name: "$n", type: hysteria2, server: $server, port: 443, password: lumen-hy2-pass, sni: $server}""").append('\n')

    /** 兴桥订阅 body：8 个节点，按序轮流为 trojan / ss / vmess。 */
    fun xingqiaoYaml(): String =
        buildString {
            append("proxies:").append('\n')
            val nodes =
                listOf(
                    "香港 IPLC 01" to "hk1",
                    "香港 IPLC 02" to "hk2",
                    "日本 01" to "jp1",
                    "日本 02" to "jp2",
                    "新加坡 01" to "sg1",
                    "台湾 01" to "tw1",
                    "美国 01" to "us1",
                    "美国 02" to "us2",
                )
            // The node type cycles through `i % 3`. Indices 0, 3 and 6 are trojan; 1, 4 and 7 are
            // ss; 2 and 5 are vmess. That gives three, three and two. The index is also appended
            // to passwords and to the vmess uuid, for example `...fb1a2`.
            nodes.forEachIndexed { i, (name, host) ->
                when (i % 3) {
                    0 ->
                        append("""  - {name: "$name", type: trojan, server: $host.xingqiao.example, port: 443, password: xq-pass-$i, sni: $host.xingqiao.example}""").append('\n')
                    1 ->
                        append("""  - {name: "$name", type: ss, server: $host.xingqiao.example, port: 8388, cipher: aes-256-gcm, password: xq-ss-$i}""").append('\n')
                    else ->
                        append("""  - {name: "$name", type: vmess, server: $host.xingqiao.example, port: 443, uuid: e1ad8fc9-7ebc-40d1-8f98-c25d4edfb1a$i, alterId: 0, cipher: auto, tls: true, network: ws, ws-opts: {path: /xq}}""").append('\n')
                }
            }
        }
}
