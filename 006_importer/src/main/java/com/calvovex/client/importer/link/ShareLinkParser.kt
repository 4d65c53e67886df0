/*
 * Turns one share link into a ProxyNode or a LinkResult.Fail. parse trims the text and hands it to
 * node, which picks a reader by the lower-cased scheme. vmess goes to its own JSON reader. An old
 * Base64 ss link is rewritten into the userinfo form and read again, and http(s) links pass
 * through web first. The rest are split by LinkParts into authority and lower-cased query pairs,
 * with one when branch per protocol. The shared helpers tls, transport, ws, hopPorts and the small
 * field readers fill in the config. Each refusal goes through a Skip call used as if it never
 * returns, and parse catches the SkipException, keeping its code and reason.
 */
package com.calvovex.client.importer.link

import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.NodeConfig
import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.RealitySettings
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.model.TlsSettings
import com.calvovex.client.importer.model.Transport
import com.calvovex.client.importer.model.TrojanConfig
import com.calvovex.client.importer.model.TuicConfig
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.model.VmessConfig
import com.calvovex.client.importer.model.WireGuardConfig
import com.calvovex.client.importer.text.LinkParts
import com.calvovex.client.importer.text.TextCodec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Reads one share URI into a [ProxyNode]: the counterpart of [ShareLinkEncoder], one scheme per
 * protocol. Anything that is not a node comes back as a [LinkResult.Fail] with its [IssueCode].
 */
object ShareLinkParser {

    /** A `scheme://…` token inside a line of text; it runs to the next blank or quote. */
    val linkPattern = Regex("""[A-Za-z][A-Za-z0-9+.-]*://[^\s"'<>]+""")

    /** Words in a web address that mark it as a subscription rather than a page. */
    private val subscriptionHint =
        Regex("""(?i)subscri|/sub\b|[?&](token|sub|flag|target)=|clash|\.ya?ml\b|/api/v1/client|/link/""")

    /** The schemes read below, besides vmess. */
    private val schemes = setOf("vless", "trojan", "ss", "hysteria2", "hy2", "hysteria", "tuic", "anytls",
        "socks", "socks5", "socks4", "socks4a", "http", "https", "wireguard", "wg")

    /**
     * Compared after trimming and lower-casing, so " AES-128-GCM " matches.
     */
    private val vmessCiphers = setOf("auto", "none", "zero", "aes-128-gcm", "chacha20-poly1305")

    /**
     * Only the code decides which URL slot of the Fail is filled: a SUBSCRIPTION_URL failure
     * carries the trimmed link as subscriptionUrl, a WEB_URL failure carries it as checkUrl, and
     * every other failure leaves both null.
     */
    fun parse(link: String): LinkResult {
        val s = link.trim()
        return try {
            LinkResult.Ok(node(s))
        } catch (skip: SkipException) {
            LinkResult.Fail(
                skip.code, skip.reason,
                subscriptionUrl = s.takeIf { skip.code == IssueCode.SUBSCRIPTION_URL },
                checkUrl = s.takeIf { skip.code == IssueCode.WEB_URL },
            )
        }
    }

    private fun node(link: String): ProxyNode {
        // Without any "://" the whole lower-cased text becomes the scheme, which is not in schemes
        // and so is refused as an unknown protocol.
        val scheme = link.substringBefore("://").lowercase()
        when (scheme) {
            "vmess" -> return vmess(link)
            "tg" -> {
                if (link.substringAfter("://").substringBefore('?').lowercase() in setOf("proxy", "socks")) Skip.telegram()
                Skip.notNode()
            }
            "ssr" -> Skip.protocol("ShadowsocksR")
            // vmess has already returned above, which is why schemes leaves it out; past this
            // point the scheme is one that a branch below reads.
            !in schemes -> Skip.protocol(scheme)
        }
        // Old ss form: the whole "method:password@host:port" is one Base64 block.
        if (scheme == "ss" && '@' !in link.substringBefore('#')) {
            val body = link.substringAfter("://").substringBefore('#').substringBefore('?')
            // The body is percent-decoded first, so escaped padding such as %3D reaches the Base64
            // decoder as '='.
            val plain = TextCodec.decodeBase64Text(TextCodec.percentDecode(body)) ?: Skip.encoding()
            if ('@' !in plain) Skip.invalid("链接写法不对")
            val creds = TextCodec.percentEncode(plain.substringBeforeLast('@'), keep = ":")
            return node("ss://$creds@${plain.substringAfterLast('@')}" + link.substring(link.substringBefore('#').substringBefore('?').length))
        }
        // LinkParts.parse gives null for a malformed scheme, or for a body with no '@' that looks
        // like Base64.
        val p = LinkParts.parse(link)
        // web runs before the null check because it handles a null LinkParts itself. It returns
        // only for a bare host:port proxy and throws otherwise.
        if (scheme == "http" || scheme == "https") web(link, p)
        if (p == null) Skip.invalid("链接写法不对")
        // params lower-cases every key and drops empty values, so every lookup below uses
        // lower-case keys and "?sni=" counts as no sni at all.
        val q = p.params()
        val config: NodeConfig = when (scheme) {
            "vless" -> {
                val encryption = q["encryption"]?.lowercase()
                // Only a missing encryption or "none" is accepted; any other value refuses the
                // link.
                if (encryption != null && encryption != "none") Skip.feature(" VLESS 加密（encryption）")
                VlessConfig(host(p), port(p), Normalize.uuid(user(p)), Normalize.flow(q["flow"]),
                    tls(q), transport(q), q["packetencoding"])
            }
            "trojan" -> TrojanConfig(host(p), port(p), user(p) ?: Skip.missing("密码"),
                tls(q, default = "tls") ?: Skip.feature(" Trojan 不加密的写法"), transport(q))
            "ss" -> ss(p, q)
            "hysteria2", "hy2" -> {
                val obfs = q["obfs"]?.lowercase()
                // salamander and none are the only obfs values accepted. obfsPassword is set only
                // for salamander, and is "" when obfs-password is absent.
                if (obfs != null && obfs != "salamander" && obfs != "none") Skip.feature("混淆方式 $obfs")
                // For "h.example.com:443" the port is 443 with no ranges. An authority port list
                // gives its first start as the port and the whole list as ranges, and mport
                // overrides those ranges.
                val (port, hop) = hopPorts(p)
                Hysteria2Config(host(p), port, user(p).orEmpty(),
                    ports = q["mport"]?.let { Normalize.ports(it) } ?: hop,
                    hopIntervalSeconds = Normalize.seconds(q["hop-interval"]),
                    obfsPassword = if (obfs == "salamander") q["obfs-password"].orEmpty() else null,
                    upMbps = Normalize.mbps(q["upmbps"]), downMbps = Normalize.mbps(q["downmbps"]),
                    tls = TlsSettings(serverName = q["sni"], insecure = flag(q["insecure"]), alpn = csv(q["alpn"])))
            }
            "hysteria" -> {
                val proto = q["protocol"]?.lowercase()
                // A missing protocol counts as udp; any other mode refuses the link.
                if (proto != null && proto != "udp") Skip.feature(" Hysteria 的 $proto 模式")
                val (port, hop) = hopPorts(p)
                // Unlike tls(), this branch reads peer before sni. Missing or unreadable speeds
                // fall back to HysteriaConfig.DEFAULT_MBPS.
                HysteriaConfig(host(p), port, q["auth"],
                    ports = q["mport"]?.let { Normalize.ports(it) } ?: hop,
                    obfs = q["obfsparam"],
                    upMbps = Normalize.mbps(q["upmbps"]) ?: HysteriaConfig.DEFAULT_MBPS,
                    downMbps = Normalize.mbps(q["downmbps"]) ?: HysteriaConfig.DEFAULT_MBPS,
                    tls = TlsSettings(serverName = q["peer"] ?: q["sni"], insecure = flag(q["insecure"]), alpn = csv(q["alpn"])))
            }
            "tuic" -> {
                val info = p.userInfoRaw ?: Skip.missing(" UUID")
                // Both parts are required. The split is made on the raw text at the first ':' and
                // each side is decoded on its own, so "id:p%3Aw" gives the password "p:w".
                // allow_insecure is read before insecure.
                if (':' !in info) Skip.missing("密码")
                TuicConfig(host(p), port(p),
                    uuid = Normalize.uuid(TextCodec.percentDecode(info.substringBefore(':'))),
                    password = TextCodec.percentDecode(info.substringAfter(':')),
                    congestionControl = q["congestion_control"], udpRelayMode = q["udp_relay_mode"],
                    zeroRtt = flag(q["reduce_rtt"]),
                    tls = TlsSettings(serverName = q["sni"], insecure = flag(q["allow_insecure"] ?: q["insecure"]),
                        alpn = csv(q["alpn"]), disableSni = flag(q["disable_sni"])))
            }
            "anytls" -> AnyTlsConfig(host(p), port(p), user(p) ?: Skip.missing("密码"),
                TlsSettings(serverName = q["sni"], insecure = flag(q["insecure"]), alpn = csv(q["alpn"]),
                    fingerprint = Normalize.fingerprint(q["fp"])))
            "socks", "socks5", "socks4", "socks4a" -> {
                val (u, pw) = userPass(p)
                // socks and socks5 both mean version 5; only socks4 and socks4a name the older
                // versions.
                SocksConfig(host(p), port(p), u, pw, version = when (scheme) { "socks4" -> "4"; "socks4a" -> "4a"; else -> "5" })
            }
            "http", "https" -> {
                val (u, pw) = userPass(p)
                // Only https gets TLS, built from sni and insecure, the two query keys web() lets
                // through.
                HttpConfig(host(p), port(p), u, pw,
                    tls = if (scheme == "https") TlsSettings(serverName = q["sni"], insecure = flag(q["insecure"])) else null)
            }
            "wireguard", "wg" -> WireGuardConfig(host(p), port(p),
                privateKey = user(p) ?: Skip.missing("私钥"),
                peerPublicKey = q["publickey"] ?: Skip.missing("对端公钥（publickey）"),
                preSharedKey = q["presharedkey"],
                localAddresses = csv(q["address"]),
                reserved = q["reserved"]?.let { parseReserved(it) }.orEmpty(),
                mtu = q["mtu"]?.toIntOrNull())
            else -> Skip.protocol(scheme)
        }
        // The percent-decoded fragment is the name; Normalize.name is also given the server and
        // port to fall back on when the fragment is missing.
        return ProxyNode(Normalize.name(p.fragment?.let { TextCodec.percentDecode(it) }, config.server, config.port), config)
    }

    /**
     * An http(s) link is a proxy only as `host:port` with no path and no query but sni/insecure.
     * Anything else throws: a Telegram proxy, a subscription, or a web page to check.
     */
    private fun web(link: String, p: LinkParts?) {
        // p is null when LinkParts refused the link; host is then null, and only the subscription
        // and web checks below can apply.
        val host = p?.host?.lowercase()
        val path = p?.path.orEmpty().lowercase()
        if ((host == "t.me" || host == "telegram.me") && (path.startsWith("/proxy") || path.startsWith("/socks"))) Skip.telegram()
        if (p != null && p.portText != null && p.path.trimEnd('/').isEmpty() &&
            p.params().keys.all { it == "sni" || it == "insecure" }
        ) return
        // The hint is searched in the whole link, fragment included;
        // "…/api/v1/client/subscribe?token=abc" matches on "subscri".
        if (subscriptionHint.containsMatchIn(link)) Skip.subscriptionUrl()
        Skip.webUrl()
    }

    private fun vmess(link: String): ProxyNode {
        // The Base64 payload is everything between "://" and '#'. Unlike the old ss form, it is
        // not percent-decoded first.
        val text = TextCodec.decodeBase64Text(link.substringAfter("://").substringBefore('#')) ?: Skip.encoding()
        // Malformed JSON and JSON that is not an object both end as a bad-encoding failure.
        val o = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: Skip.encoding()
        // s reads a primitive as trimmed text, so "port":443 and "port":"443" read the same.
        // Missing keys, nested values and blank text all give null.
        fun s(k: String) = (o[k] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
        val host = s("host")
        val path = s("path")
        // A missing net means tcp. For grpc the service name comes from path, and for h2/http the
        // host field is read as a comma list.
        val transport = when (val net = s("net")?.lowercase() ?: "tcp") {
            "tcp" -> if (s("type") == "http") Skip.feature(" TCP 的 HTTP 伪装头") else null
            "ws" -> ws(path ?: "/", host, null, null)
            "httpupgrade" -> Transport.HttpUpgrade(path ?: "/", host)
            "h2", "http" -> Transport.Http(csv(host), path ?: "/")
            "grpc" -> Transport.Grpc(path.orEmpty())
            "quic" -> Transport.Quic
            "kcp" -> Skip.feature(" mKCP 传输")
            else -> Skip.feature("传输方式 $net")
        }
        // tls may be missing, none, tls or reality; any other value refuses the node.
        val reality = when (val sec = s("tls")?.lowercase() ?: "none") {
            "none", "tls" -> null
            "reality" -> RealitySettings(s("pbk") ?: Skip.missing(" Reality 公钥（pbk）"), s("sid").orEmpty())
            else -> Skip.feature("安全方式 $sec")
        }
        // TLS settings exist when tls is "tls" in any case or when Reality was built. Reality with
        // no fp gets "chrome".
        val tls = if (s("tls").equals("tls", true) || reality != null) TlsSettings(
            serverName = s("sni"), insecure = flag(s("allowInsecure")), alpn = csv(s("alpn")),
            fingerprint = Normalize.fingerprint(s("fp")) ?: if (reality != null) "chrome" else null,
            reality = reality,
        ) else null
        // aid falls back to 0 when missing or not a whole number; the cipher comes from scy
        // through vmessCipher.
        val config = VmessConfig(Normalize.host(s("add")), Normalize.port(s("port")), Normalize.uuid(s("id")),
            s("aid")?.toIntOrNull() ?: 0, vmessCipher(s("scy")), tls, transport)
        // The JSON ps name wins over a '#' fragment after the payload.
        val name = s("ps") ?: link.substringAfter('#', "").let { TextCodec.percentDecode(it) }
        return ProxyNode(Normalize.name(name, config.server, config.port), config)
    }

    private fun ss(p: LinkParts, q: Map<String, String>): ShadowsocksConfig {
        // Without userinfo there is neither method nor password.
        val info = p.userInfoRaw ?: Skip.missing("加密方式和密码")
        // 2022 methods keep "method:password" percent-encoded in clear; the others are Base64.
        val creds = if (':' in info) TextCodec.percentDecode(info)
        else TextCodec.decodeBase64Text(TextCodec.percentDecode(info)) ?: Skip.encoding()
        // Both forms must yield "method:password". The split is at the first ':', so the password
        // may contain ':'.
        if (':' !in creds) Skip.invalid("加密方式和密码写法不对")
        val method = Normalize.ssMethod(creds.substringBefore(':'))
        val password = creds.substringAfter(':')
        // Only the method "none" may go without a password.
        if (password.isEmpty() && method != "none") Skip.missing("密码")
        // "plugin=name;opts", as ShareLinkEncoder writes it.
        val pluginText = q["plugin"]
        // "obfs-local;obfs=http" gives plugin "obfs-local" and pluginOpts "obfs=http".
        // "simple-obfs" and "obfs" are stored under the same name, and plugin text with no ';'
        // leaves pluginOpts null.
        val plugin = when (val name = pluginText?.substringBefore(';')?.trim()?.lowercase()) {
            null, "" -> null
            "obfs-local", "simple-obfs", "obfs" -> "obfs-local"
            "v2ray-plugin" -> "v2ray-plugin"
            else -> Skip.feature("插件 $name")
        }
        return ShadowsocksConfig(host(p), port(p), method, password, plugin,
            pluginOpts = pluginText?.substringAfter(';', "")?.takeIf { plugin != null && it.isNotEmpty() },
            udpOverTcp = flag(q["uot"]))
    }

    /**
     * No security means none, unless [default] says otherwise. Reality without a fingerprint gets
     * "chrome", as in the Clash and sing-box readers.
     */
    private fun tls(q: Map<String, String>, default: String = "none"): TlsSettings? {
        // A missing security takes default, so for Trojan a bare link becomes TLS. "none" returns
        // null for the whole call, while "tls" and "reality" go on to build settings.
        val reality = when (val security = q["security"]?.lowercase() ?: default) {
            "none" -> return null
            "tls" -> null
            "reality" -> RealitySettings(q["pbk"] ?: Skip.missing(" Reality 公钥（pbk）"), q["sid"].orEmpty(), q["spx"])
            else -> Skip.feature("安全方式 $security")
        }
        // sni wins over peer, and allowinsecure over insecure. The keys are lower case because
        // params lower-cased them, so allowInsecure in a link is found here.
        return TlsSettings(
            serverName = q["sni"] ?: q["peer"],
            insecure = flag(q["allowinsecure"] ?: q["insecure"]),
            alpn = csv(q["alpn"]),
            fingerprint = Normalize.fingerprint(q["fp"]) ?: if (reality != null) "chrome" else null,
            reality = reality,
        )
    }

    /**
     * A missing type means tcp, which returns null for plain TCP. ws gets null early data so that
     * ws() takes ed off the path.
     */
    private fun transport(q: Map<String, String>): Transport? = when (val type = q["type"]?.lowercase() ?: "tcp") {
        "tcp", "none" -> if (q["headertype"] == "http") Skip.feature(" TCP 的 HTTP 伪装头") else null
        "ws" -> ws(q["path"] ?: "/", q["host"], null, null)
        "httpupgrade" -> Transport.HttpUpgrade(q["path"] ?: "/", q["host"])
        "http", "h2" -> Transport.Http(csv(q["host"]), q["path"] ?: "/")
        "grpc" -> Transport.Grpc(q["servicename"].orEmpty())
        "quic" -> Transport.Quic
        "xhttp", "splithttp" -> Skip.feature(" xhttp 传输")
        "kcp" -> Skip.feature(" mKCP 传输")
        else -> Skip.feature("传输方式 $type")
    }

    /**
     * A WebSocket transport. With [maxEarlyData] null, early data is taken off the path: the
     * inverse of the encoder's "ed", so "/ws?a=1&ed=2048" gives "/ws?a=1" and 2048.
     */
    fun ws(path: String, host: String?, maxEarlyData: Int?, earlyDataHeaderName: String?): Transport.WebSocket {
        // A blank host becomes null.
        val h = host?.trim()?.takeIf { it.isNotEmpty() }
        // An explicit early-data size leaves the path exactly as given.
        if (maxEarlyData != null) return Transport.WebSocket(path, h, maxEarlyData = maxEarlyData, earlyDataHeaderName = earlyDataHeaderName)
        // Only an ed parameter made of digits and followed by '&' or the end matches, so
        // "/ws?edx=1" keeps its path.
        val m = Regex("""[?&]ed=(\d+)(?=&|$)""").find(path)
            ?: return Transport.WebSocket(path, h, earlyDataHeaderName = earlyDataHeaderName)
        val after = path.substring(m.range.last + 1)
        // "/ws?a=1&ed=2048" gives "/ws?a=1". "/ws?ed=2048&b=1" gives "/ws?b=1", with the '?'
        // moving onto the next pair. "/ws?ed=2048" gives "/ws".
        val rest = path.substring(0, m.range.first) + if (m.value[0] == '?' && after.isNotEmpty()) "?" + after.drop(1) else after
        // Digits too long for an Int give 0, which the WebSocket transport treats as no early
        // data.
        return Transport.WebSocket(rest, h, maxEarlyData = m.groupValues[1].toIntOrNull() ?: 0, earlyDataHeaderName = earlyDataHeaderName)
    }

    /** Known VMess ciphers; anything else, or none given, is "auto". */
    fun vmessCipher(raw: String?): String = raw?.trim()?.lowercase()?.takeIf { it in vmessCiphers } ?: "auto"

    /** WireGuard reserved bytes: "1,2,3" or the Base64 of three bytes; anything else is empty. */
    fun parseReserved(text: String): List<Int> {
        val t = text.trim()
        // A digit list such as "1, 2,3" is split on commas with blanks trimmed; the numbers are
        // kept as written.
        if (Regex("""\d+(\s*,\s*\d+)*""").matches(t)) return t.split(',').mapNotNull { it.trim().toIntOrNull() }
        val bytes = TextCodec.decodeBase64(t)
        // Three decoded bytes become values from 0 to 255, so a byte of -1 gives 255. Any other
        // length, or text that is not Base64, gives an empty list.
        return if (bytes?.size == 3) bytes.map { it.toInt() and 0xFF } else emptyList()
    }

    /** The authority port may be a range list ("443,20000-30000"); its first start is the port. */
    private fun hopPorts(p: LinkParts): Pair<Int, List<PortRange>> {
        val text = p.portText
        // A missing port or a plain number such as "443" goes through port() and yields no ranges.
        if (text == null || text.toIntOrNull() != null) return port(p) to emptyList()
        val ranges = Normalize.ports(text)
        // "443,20000-30000" gives port 443 along with the ranges Normalize.ports returns for that
        // text.
        return ranges.first().start to ranges
    }

    private fun host(p: LinkParts) = Normalize.host(p.host)
    private fun port(p: LinkParts) = Normalize.port(p.portText)
    private fun user(p: LinkParts): String? = p.userInfoRaw?.let { TextCodec.percentDecode(it) }?.takeIf { it.isNotEmpty() }

    /** "user:pass", "user" or ":pass"; empty parts are null. */
    private fun userPass(p: LinkParts): Pair<String?, String?> {
        // The split is at the first ':'. "u:p" gives (u, p), "u" gives (u, null) and ":p" gives
        // (null, p); a second ':' stays in the password.
        val info = p.userInfoRaw ?: return null to null
        return TextCodec.percentDecode(info.substringBefore(':')).ifEmpty { null } to
            TextCodec.percentDecode(info.substringAfter(':', "")).ifEmpty { null }
    }

    /**
     * Only "1" and "true" in any case count as on; null, "0", "yes" and everything else are off.
     */
    private fun flag(v: String?) = v == "1" || v.equals("true", ignoreCase = true)
    /**
     * "h2, ,http/1.1" gives [h2, http/1.1]; null gives an empty list.
     */
    private fun csv(s: String?) = s?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
}
