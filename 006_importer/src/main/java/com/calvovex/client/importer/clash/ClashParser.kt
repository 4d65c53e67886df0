/*
 * Converts a parsed Clash YAML tree into an ImportResult: each proxies entry is sent by its type
 * to a per-protocol builder that reads its keys into a NodeConfig, while proxy-groups and rules
 * become ProxyGroup and ClashRule values, and relay groups become chain drafts. Builders reject a
 * node by raising SkipException through the Skip helpers, and parse catches that per entry and
 * records an ImportIssue, so one skipped node does not stop the others. The shared tls and
 * transport helpers map Clash's scattered TLS and network keys onto TlsSettings and Transport. The
 * result is tagged CLASH_META when any entry uses a Meta-only type or reality-opts.
 */
package com.calvovex.client.importer.clash

import com.calvovex.client.importer.link.Normalize
import com.calvovex.client.importer.link.ShareLinkParser
import com.calvovex.client.importer.link.Skip
import com.calvovex.client.importer.link.SkipException
import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.ChainDraft
import com.calvovex.client.importer.model.ClashRule
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.ImportIssue
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.model.ImportedEntry
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.NodeConfig
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.RealitySettings
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.model.SourceFormat
import com.calvovex.client.importer.model.TlsSettings
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.TrojanConfig
import com.calvovex.client.importer.model.TuicConfig
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.model.VmessConfig
import com.calvovex.client.importer.model.WireGuardConfig
import com.calvovex.client.importer.text.TextCodec
import com.calvovex.client.importer.yaml.YList
import com.calvovex.client.importer.yaml.YMap
import com.calvovex.client.importer.yaml.YScalar
import com.calvovex.client.importer.yaml.bool
import com.calvovex.client.importer.yaml.int
import com.calvovex.client.importer.yaml.list
import com.calvovex.client.importer.yaml.map
import com.calvovex.client.importer.yaml.str
import com.calvovex.client.importer.yaml.strList
import com.calvovex.client.importer.yaml.strMap
import com.calvovex.client.importer.yaml.text

/**
 * Clash YAML → ProxyNode + 代理组 + 规则。
 */
object ClashParser {

    /**
     * Proxies are walked in order and labelled 1-based, so the third entry is reported as "第 3
     * 个节点". Only SkipException is caught per entry; any other exception escapes parse.
     */
    fun parse(root: YMap): ImportResult {
        val nodes = mutableListOf<ImportedEntry>()
        val issues = mutableListOf<ImportIssue>()
        // Set before the node is built, so even an entry that is later skipped still marks the
        // source as Clash Meta.
        var needsMeta = false

        val proxies = root.list("proxies").orEmpty()
        for ((index, raw) in proxies.withIndex()) {
            val place = "第 ${index + 1} 个节点"
            // An entry that is not a map, such as a bare string, is reported with its raw text and
            // skipped.
            val p = raw as? YMap
            if (p == null) {
                issues += ImportIssue(place, raw.text(), IssueCode.INVALID_FIELD,
                    "写法不对（应该是一组「名字: 值」），已跳过")
                continue
            }
            // A missing type becomes "" here, which is not in META_ONLY_TYPES; proxy() then raises
            // the missing-type skip for it.
            val type = p.str("type")?.lowercase() ?: ""
            if (type in META_ONLY_TYPES || p.map("reality-opts") != null) needsMeta = true
            // The name is read before proxy() runs, so the issue can still name the node when
            // building throws.
            val nodeName = p.str("name")
            try {
                nodes += ImportedEntry(proxy(p), place)
            } catch (skip: SkipException) {
                issues += ImportIssue(place, nodeName, skip.code, skip.reason)
            }
        }

        // Non-map entries are dropped, and so are groups without a name, because group() returns
        // null for them.
        val groups = root.list("proxy-groups").orEmpty().mapNotNull { (it as? YMap)?.let { g -> group(g) } }
        // 配了 proxy-providers，且没有本地节点、或有组引用了 use: 集时，提示远程节点集未导入。
        if (root.map("proxy-providers") != null && (proxies.isEmpty() || groups.any { it.usesProviders })) {
            issues += ImportIssue("proxy-providers", null, IssueCode.REMOTE_PROVIDER,
                "远程节点集里的节点要另外下载，暂不支持，已跳过")
        }
        // Each rule item's text goes through rule(). Lines it cannot parse are dropped without
        // adding an issue.
        val rules = root.list("rules").orEmpty().mapNotNull { it.text()?.let { s -> rule(s) } }

        // relay 代理组 → 组链草稿。
        val chains = groups.filter { it.type == "relay" && it.members.size >= 2 }
            .map { ChainDraft(name = it.name, hopNames = it.members) }

        // entryCount counts every proxies entry, including entries that were rejected or
        // skipped.
        return ImportResult(
            format = if (needsMeta) SourceFormat.CLASH_META else SourceFormat.CLASH,
            nodes = nodes, issues = issues,
            entryCount = proxies.size, rules = rules, groups = groups, chains = chains,
        )
    }

    /**
     * These types mark the source as Meta. ssh and mieru are listed even though proxy() skips
     * them, so they still affect the format.
     */
    private val META_ONLY_TYPES = setOf(
        "vless", "hysteria", "hysteria2", "hy2", "tuic", "anytls", "wireguard", "ssh", "mieru",
    )

    // ── proxies ──────────────────────────────────────────────────────────────────────────────────

    fun proxy(p: YMap): ProxyNode {
        // The type is lowercased, so "VMess" and "vmess" select the same branch. A missing type
        // skips the whole node.
        val type = p.str("type")?.lowercase() ?: Skip.missing("类型（type）")
        val config: NodeConfig = when (type) {
            "ss", "shadowsocks" -> ss(p)
            "vmess" -> vmess(p)
            "vless" -> vless(p)
            "trojan" -> trojan(p)
            "hysteria2", "hy2" -> hysteria2(p)
            "hysteria" -> hysteria(p)
            "tuic" -> tuic(p)
            "anytls" -> anytls(p)
            "socks5", "socks" -> socks(p)
            "http" -> http(p)
            "wireguard" -> wireguard(p)
            // direct / reject / dns 是路由组件，不产生节点：跳过而非失败
            "direct", "reject", "dns" -> Skip.notNode()
            // 不支持的协议：明确跳过
            "ssr", "shadowsocksr" -> Skip.protocol("ShadowsocksR")
            "snell" -> Skip.protocol("Snell")
            "mieru" -> Skip.protocol("Mieru")
            "ssh" -> Skip.protocol("SSH")
            else -> Skip.protocol(type)
        }
        // The display name goes through Normalize.name together with the built config's server and
        // port, so it is computed only after the config succeeds.
        return ProxyNode(Normalize.name(p.str("name"), config.server, config.port), config)
    }

    /**
     * Every builder except wireguard reads server and port from the node itself through these
     * helpers.
     */
    private fun YMap.server(): String = Normalize.host(str("server"))
    private fun YMap.port(): Int = Normalize.port(str("port"))

    /**
     * Clash 把 TLS 散在两处：tls: bool + skip-cert-verify / SNI（键由 sniKeys 指定）/ alpn /
     * client-fingerprint，以及 reality-opts（Meta）。未写 tls 时按 defaultOn；没开 TLS 且无
     * Reality 返回 null。
     *
     * 指纹：显式给了 client-fingerprint 就用它；没给但启用了 Reality 默认 chrome；其余不设。
     */
    private fun tls(p: YMap, defaultOn: Boolean, sniKeys: Array<String> = arrayOf("servername", "sni")): TlsSettings? {
        // With no tls key, defaultOn decides. For example, vmess with neither tls nor reality-opts
        // gets null, while reality-opts alone still yields settings even under tls: false.
        val reality = p.map("reality-opts")
        if (!(p.bool("tls") ?: defaultOn) && reality == null) return null
        // When reality-opts is present, a missing public-key skips the whole node, and a missing
        // short-id becomes "".
        val realitySettings = reality?.let {
            RealitySettings(
                publicKey = it.str("public-key") ?: Skip.missing(" Reality 公钥（public-key）"),
                shortId = it.str("short-id").orEmpty(),
            )
        }
        // The order of the SNI keys comes from the caller: trojan passes sni before servername,
        // and the default order is the reverse.
        return TlsSettings(
            serverName = p.str(*sniKeys),
            insecure = p.bool("skip-cert-verify") == true,
            alpn = p.strList("alpn"),
            fingerprint = Normalize.fingerprint(p.str("client-fingerprint"))
                ?: if (realitySettings != null) "chrome" else null,
            reality = realitySettings,
        )
    }

    private fun YMap.transport(): Transport? {
        // A missing network counts as tcp, which maps to null, meaning no extra transport layer.
        val network = str("network")?.lowercase() ?: "tcp"
        return when (network) {
            "tcp" -> null
            "ws" -> {
                // A missing ws-opts is replaced by an empty map, so the lookups below just return
                // null or their defaults.
                val ws = map("ws-opts") ?: YMap(emptyMap())
                val headers = ws.strMap("headers")
                // The Host header is matched case-insensitively and moved into the host field, and
                // otherHeaders leaves it out so it is not sent twice.
                val hostFromHeaders = headers.entries.firstOrNull { it.key.equals("host", true) }?.value
                val otherHeaders = headers.filterKeys { !it.equals("host", true) }
                // The path comes from ws-opts.path, then the top-level ws-path, then "/".
                val path = ws.str("path") ?: str("ws-path") ?: "/"
                // ws-opts 里 v2ray-http-upgrade: true 表示 HTTPUpgrade 传输
                if (ws.bool("v2ray-http-upgrade") == true) {
                    Transport.HttpUpgrade(path = path, host = hostFromHeaders, headers = otherHeaders)
                } else {
                    // 早数据：max-early-data + early-data-header-name，与链接解析共用 ShareLinkParser.ws 映射
                    ShareLinkParser.ws(
                        path, hostFromHeaders, ws.int("max-early-data"), ws.str("early-data-header-name"),
                    ).copy(headers = otherHeaders)
                }
            }
            "h2" -> {
                // h2 hosts come from the list under h2-opts.host, and the path defaults to "/".
                val h2 = map("h2-opts") ?: YMap(emptyMap())
                Transport.Http(hosts = h2.strList("host"), path = h2.str("path") ?: "/")
            }
            "grpc" -> Transport.Grpc(map("grpc-opts")?.str("grpc-service-name").orEmpty())
            // 不支持的传输：整节点跳过
            "http" -> Skip.feature(" TCP 的 HTTP 伪装头（network: http）")
            "xhttp", "splithttp" -> Skip.feature(" xhttp 传输")
            "kcp", "mkcp" -> Skip.feature(" mKCP 传输")
            else -> Skip.feature("传输方式 $network")
        }
    }

    /**
     * cipher is used ahead of method before normalising. An empty password is accepted only when
     * the normalised method is "none"; otherwise the node is skipped.
     */
    private fun ss(p: YMap): ShadowsocksConfig {
        val method = Normalize.ssMethod(p.str("cipher", "method"))
        val password = p.str("password").orEmpty()
        if (password.isEmpty() && method != "none") Skip.missing("密码")

        // A null or empty plugin name leaves plugin and opts null.
        val pluginName = p.str("plugin")?.lowercase()
        var plugin: String? = null
        var opts: String? = null
        when (pluginName) {
            null, "" -> {}
            // obfs 的三种写法统一为 obfs-local
            "obfs", "obfs-local", "simple-obfs" -> {
                plugin = "obfs-local"
                val o = p.map("plugin-opts")
                // The obfs mode defaults to http. For example, mode tls with host h gives opts
                // "obfs=tls;obfs-host=h".
                val modeValue = o?.str("mode") ?: "http"
                val kv = buildList {
                    add("obfs=$modeValue")
                    o?.str("host")?.let { add("obfs-host=$it") }
                }
                opts = kv.joinToString(";")
            }
            "v2ray-plugin" -> {
                val o = p.map("plugin-opts")
                // Only websocket mode is accepted. For example, mode quic skips the node, while
                // tls: true with path /p gives "mode=websocket;tls;path=/p".
                val modeValue = o?.str("mode") ?: "websocket"
                if (modeValue != "websocket") Skip.feature(" v2ray-plugin 的 $modeValue 模式")
                plugin = "v2ray-plugin"
                val kv = mutableListOf("mode=websocket")
                if (o?.bool("tls") == true) kv += "tls"
                o?.str("host")?.let { kv += "host=$it" }
                o?.str("path")?.let { kv += "path=$it" }
                opts = kv.joinToString(";")
            }
            // shadow-tls / restls 暂不支持
            "shadow-tls", "restls" -> Skip.feature(" $pluginName 插件")
            else -> Skip.feature("插件 $pluginName")
        }

        // udp 保持三态：未写为 null
        return ShadowsocksConfig(
            server = p.server(), port = p.port(), method = method, password = password,
            plugin = plugin, pluginOpts = opts,
            udp = p.bool("udp"),
            udpOverTcp = p.bool("udp-over-tcp") ?: false,
        )
    }

    /**
     * TLS is off unless tls: true or reality-opts is set. alterId accepts either key spelling and
     * defaults to 0, and authenticatedLength defaults to true when absent.
     */
    private fun vmess(p: YMap): VmessConfig = VmessConfig(
        server = p.server(), port = p.port(),
        uuid = Normalize.uuid(p.str("uuid")),
        alterId = p.int("alterId", "alter-id") ?: 0,
        cipher = ShareLinkParser.vmessCipher(p.str("cipher")),
        tls = tls(p, false),
        transport = p.transport(),
        packetEncoding = p.str("packet-encoding"),
        globalPadding = p.bool("global-padding") ?: false,
        authenticatedLength = p.bool("authenticated-length") ?: true,
    )

    private fun vless(p: YMap): VlessConfig {
        // encryption 只接受 none 或不写；其余值视为 VLESS 加密，整节点跳过。
        val encryption = p.str("encryption")?.lowercase()
        // Case-insensitive, so "NONE" is accepted. Any other encryption value skips the node.
        if (encryption != null && encryption != "none") Skip.feature(" VLESS 加密（encryption）")

        // packet-encoding 未给时再看 xudp / packet-addr 布尔。
        val packetEncoding = p.str("packet-encoding")
            ?: when {
                // An explicit packet-encoding wins. Otherwise xudp is checked before packet-addr,
                // so having both true gives "xudp".
                p.bool("xudp") == true -> "xudp"
                p.bool("packet-addr") == true -> "packetaddr"
                else -> null
            }

        return VlessConfig(server = p.server(), port = p.port(),
            uuid = Normalize.uuid(p.str("uuid")),
            flow = Normalize.flow(p.str("flow")),
            tls = tls(p, false),
            transport = p.transport(),
            packetEncoding = packetEncoding)
    }

    private fun trojan(p: YMap): TrojanConfig {
        // ss-opts: enabled = Trojan-Go 的 Shadowsocks 加密，不支持，整节点跳过。
        if (p.map("ss-opts")?.bool("enabled") == true) Skip.feature(" Trojan-Go 的 Shadowsocks 加密")
        // TLS defaults to on here, and the lookup passes sni before servername.
        return TrojanConfig(server = p.server(), port = p.port(),
            password = p.str("password") ?: Skip.missing("密码"),
            tls = tls(p, true, arrayOf("sni", "servername"))
                ?: TlsSettings(),  // 显式 tls: false 时仍按默认 TLS 处理
            transport = p.transport())
    }

    private fun hysteria2(p: YMap): Hysteria2Config {
        // "none" is tolerated like an absent obfs, but obfsPassword is filled only for salamander.
        val obfs = p.str("obfs")?.lowercase()
        // 只支持 salamander 混淆
        if (obfs != null && obfs != "salamander" && obfs != "none") Skip.feature("混淆方式 $obfs")
        val ports = Normalize.ports(p.str("ports"))
        // An explicit port wins. Otherwise the start of the first parsed range is used, so a first
        // range starting at 20000 gives port 20000. With neither, the node is skipped.
        val port = p.str("port")?.let { Normalize.port(it) } ?: (ports.firstOrNull() ?: Skip.missing("端口")).start
        return Hysteria2Config(
            server = p.server(),
            port = port,
            password = p.str("password", "auth").orEmpty(),
            ports = ports,
            hopIntervalSeconds = Normalize.seconds(p.str("hop-interval")),
            obfsPassword = if (obfs == "salamander") p.str("obfs-password").orEmpty() else null,
            upMbps = Normalize.mbps(p.str("up")), downMbps = Normalize.mbps(p.str("down")),
            tls = TlsSettings(serverName = p.str("sni"),
                insecure = p.bool("skip-cert-verify") == true, alpn = p.strList("alpn")),
        )
    }

    private fun hysteria(p: YMap): HysteriaConfig {
        val proto = p.str("protocol")?.lowercase()
        // Only the udp protocol, or no protocol key, is accepted. Values such as faketcp skip the
        // node.
        if (proto != null && proto != "udp") Skip.feature(" Hysteria 的 $proto 模式")
        val ports = Normalize.ports(p.str("ports"))
        val port = p.str("port")?.let { Normalize.port(it) } ?: (ports.firstOrNull() ?: Skip.missing("端口")).start
        return HysteriaConfig(
            server = p.server(),
            port = port,
            auth = p.str("auth-str", "auth_str") ?: p.str("auth")?.let { TextCodec.decodeBase64Text(it) ?: it },
            ports = ports,
            obfs = p.str("obfs"),
            upMbps = Normalize.mbps(p.str("up")) ?: HysteriaConfig.DEFAULT_MBPS,
            downMbps = Normalize.mbps(p.str("down")) ?: HysteriaConfig.DEFAULT_MBPS,
            tls = TlsSettings(serverName = p.str("sni"),
                insecure = p.bool("skip-cert-verify") == true, alpn = p.strList("alpn")),
        )
    }

    private fun tuic(p: YMap): TuicConfig {
        // A token with no uuid is treated as TUIC v4 and the node is skipped. A node with a uuid
        // is built even if it also has a token.
        if (p.str("token") != null && p.str("uuid") == null) Skip.feature(" TUIC v4（只认 v5）")
        // The value is lowercased, and "new-reno" or "newreno" becomes "new_reno". Any other
        // value, such as bbr, passes through unchanged.
        val cc = p.str("congestion-controller", "congestion-control")?.lowercase()
        return TuicConfig(
            server = p.server(), port = p.port(),
            uuid = Normalize.uuid(p.str("uuid")),
            password = p.str("password") ?: Skip.missing("密码"),
            congestionControl = cc?.let { if (it == "new-reno" || it == "newreno") "new_reno" else it },
            udpRelayMode = p.str("udp-relay-mode")?.lowercase(),
            zeroRtt = p.bool("reduce-rtt") ?: false,
            heartbeatSeconds = Normalize.seconds(p.str("heartbeat-interval"), defaultWhenBlank = true),
            tls = TlsSettings(serverName = p.str("sni"),
                insecure = p.bool("skip-cert-verify") == true, alpn = p.strList("alpn"),
                disableSni = p.bool("disable-sni") ?: false),
        )
    }

    /**
     * TLS settings are always attached, with sni used ahead of servername and no Reality support.
     */
    private fun anytls(p: YMap): AnyTlsConfig = AnyTlsConfig(
        server = p.server(), port = p.port(),
        password = p.str("password") ?: Skip.missing("密码"),
        tls = TlsSettings(serverName = p.str("sni", "servername"),
            insecure = p.bool("skip-cert-verify") == true, alpn = p.strList("alpn"),
            fingerprint = Normalize.fingerprint(p.str("client-fingerprint"))),
        idleSessionCheckSeconds = Normalize.seconds(p.str("idle-session-check-interval")),
        idleSessionTimeoutSeconds = Normalize.seconds(p.str("idle-session-timeout")),
        minIdleSession = p.int("min-idle-session"),
    )

    private fun socks(p: YMap): SocksConfig {
        // Only an explicit tls: true skips the node. udp stays null when unset.
        if (p.bool("tls") == true) Skip.feature(" SOCKS5 over TLS")
        return SocksConfig(server = p.server(), port = p.port(),
            username = p.str("username"), password = p.str("password"),
            udp = p.bool("udp"))
    }

    private fun http(p: YMap): HttpConfig {
        // TLS is attached only for tls: true, using sni ahead of servername. Custom headers are
        // passed through as a string map.
        val tls = if (p.bool("tls") == true)
            TlsSettings(serverName = p.str("sni", "servername"),
                insecure = p.bool("skip-cert-verify") == true) else null
        return HttpConfig(server = p.server(), port = p.port(),
            username = p.str("username"), password = p.str("password"),
            tls = tls, headers = p.strMap("headers"))
    }

    private fun wireguard(p: YMap): WireGuardConfig {
        // Any amnezia-wg-option block skips the node, whatever its contents.
        if (p.map("amnezia-wg-option") != null) Skip.feature(" AmneziaWG")
        // 对端参数在 peers[0] 里，或直接在节点层。
        val peer = p.list("peers")?.firstOrNull() as? YMap
        val source = peer ?: p  // peer 缺省是节点本身
        val addresses = buildList {
            p.str("ip")?.let { add(if ('/' in it) it else "$it/32") }
            p.str("ipv6")?.let { add(if ('/' in it) it else "$it/128") }
        }
        // The peer's reserved value wins over the node's. List items that are not integers are
        // dropped, a scalar goes to ShareLinkParser.parseReserved, and anything else gives an
        // empty list.
        val reserved = when (val r = source.get("reserved") ?: p.get("reserved")) {
            is YList -> r.items.mapNotNull { it.text()?.toIntOrNull() }
            is YScalar -> ShareLinkParser.parseReserved(r.value)
            else -> emptyList()
        }
        // The private key and mtu are always read from the node level. Server, port, public key
        // and pre-shared key come from the peer when there is one.
        return WireGuardConfig(
            server = Normalize.host(source.str("server")), port = Normalize.port(source.str("port")),
            privateKey = p.str("private-key") ?: Skip.missing("私钥（private-key）"),
            peerPublicKey = source.str("public-key") ?: Skip.missing("对端公钥（public-key）"),
            preSharedKey = source.str("pre-shared-key"),
            localAddresses = addresses, reserved = reserved,
            mtu = p.int("mtu"),
        )
    }

    // ── 代理组 ───────────────────────────────────────────────────────────────────────────────────

    private fun group(g: YMap): ProxyGroup? =
        ProxyGroup(name = g.str("name") ?: return null,
            type = g.str("type")?.lowercase() ?: "select",
            members = g.strList("proxies"), usesProviders = g.strList("use").isNotEmpty())

    // ── 规则 ────────────────────────────────────────────────────────────────────────────────────

    private val LOGICAL = setOf("AND", "OR", "NOT", "SUB-RULE")

    /**
     * Blank or malformed lines return null. The type is the first comma-separated field,
     * uppercased.
     */
    fun rule(line: String): ClashRule? {
        val s = line.trim()
        if (s.isEmpty()) return null
        val type = s.substringBefore(',').trim().uppercase()

        // FINAL is stored as MATCH with an empty payload. For example, "FINAL,DIRECT" gives
        // (MATCH, "", DIRECT), while a bare "MATCH" has no action and returns null.
        if (type == "MATCH" || type == "FINAL") {
            val action = s.substringAfter(',', "").substringBefore(',').trim()
            return if (action.isEmpty()) null else ClashRule("MATCH", "", action)
        }
        if (type in LOGICAL) {
            // 逻辑规则：括号内子条件 + 末段动作。
            val open = s.indexOf('(')
            // The scan runs from the first "(" and tracks nesting until the depth returns to zero.
            // A missing or unbalanced bracket returns null.
            if (open < 0) return null
            var depth = 0; var close = -1
            for (i in open until s.length) {
                if (s[i] == '(') depth++
                if (s[i] == ')') { depth--; if (depth == 0) { close = i; break } }
            }
            if (close < 0) return null
            // For example, "AND,((DOMAIN,a),(NETWORK,udp)),REJECT,no-resolve" gives payload
            // "((DOMAIN,a),(NETWORK,udp))", action REJECT and extra params [no-resolve].
            val tail = s.substring(close + 1).trimStart(',', ' ').split(',').map { it.trim() }
            val action = tail.firstOrNull()?.takeIf { it.isNotEmpty() } ?: return null
            return ClashRule(type, s.substring(open, close + 1), action, tail.drop(1))
        }
        // 普通规则：TYPE,payload,action[,参数...]
        val parts = s.split(',').map { it.trim() }
        // A plain rule needs type, payload and action. For example,
        // "DOMAIN-SUFFIX,x.com,PROXY,no-resolve" keeps no-resolve as an extra param, while
        // "GEOIP,CN" returns null.
        if (parts.size < 3) return null
        return ClashRule(type, parts[1], parts[2], parts.drop(3))
    }
}
