/*
 * Turns a flat map of typed string fields into a proxy node and back, for manual entry and
 * editing. layout picks the visible fields for a protocol, security mode and transport. validate
 * checks the whole map and returns at most one error per field. build only proceeds when validate
 * returns no errors, then assembles the protocol config and the node; it returns null on any
 * error. fromNode fills a map from an existing node in the forms build reads, such as "1" for on
 * flags and comma-joined lists, so an edited node can be rebuilt.
 */
package com.calvovex.client.importer.form

import com.calvovex.client.importer.link.Normalize
import com.calvovex.client.importer.link.SkipException
import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.NodeConfig
import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.model.Protocol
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
import com.calvovex.client.importer.text.Hosts
import com.calvovex.client.importer.text.TextCodec

/**
 * Manual entry as data. The form is a flat map of string fields — what a user
 * typed: visible fields per protocol and per security mode ([layout]),
 * combined validation ([validate]), and fields → node ([build]).
 */
object ManualForm {

    /** The protocols offered for manual entry, in this order. */
    val protocols = listOf(
        Protocol.VLESS, Protocol.VMESS, Protocol.TROJAN, Protocol.SHADOWSOCKS,
        Protocol.HYSTERIA2, Protocol.TUIC, Protocol.ANYTLS,
        Protocol.SOCKS, Protocol.HTTP, Protocol.WIREGUARD,
    )

    /**
     * Choices for the fingerprint field; build does not check the typed value against this list,
     * it passes it through Normalize.fingerprint.
     */
    val fingerprints = listOf("chrome", "firefox", "safari", "ios", "android", "edge", "random")

    /**
     * These are the transport names that layout and build's transport() switch on; any other
     * value, including blank, is handled as tcp.
     */
    val transports = listOf("tcp", "ws", "grpc", "httpupgrade", "http")

    /**
     * Choices for the congestion field; neither validate nor build checks CONGESTION against this
     * list, so a typed value is stored as is.
     */
    val congestionControls = listOf("bbr", "cubic", "new_reno")

    /** The fields to show for this protocol, security mode and transport: primary ones and extras. */
    fun layout(protocol: Protocol, security: Security = Security.NONE, transport: String = "tcp"): FormLayout {
        // NAME, SERVER and PORT lead the main list for every protocol.
        val primary = buildList {
            add(FormField.NAME)
            add(FormField.SERVER)
            add(FormField.PORT)
        }
        // Transport extras only reach VLESS, VMess and Trojan layouts; any other protocol ignores
        // the transport argument.
        val transportVisible = when (transport) {
            "ws", "httpupgrade" -> listOf(FormField.PATH, FormField.HOST)
            "grpc" -> listOf(FormField.SERVICE_NAME)
            "http" -> listOf(FormField.PATH, FormField.HOST)
            else -> emptyList() // tcp has no extra fields
        }
        // Security extras are appended to the main list only for VLESS and VMess; Trojan always
        // shows SNI and puts FINGERPRINT in advanced instead of using the security mode.
        val tlsVisible = when (security) {
            Security.REALITY -> listOf(FormField.SNI, FormField.PUBLIC_KEY, FormField.SHORT_ID, FormField.FINGERPRINT)
            Security.TLS -> listOf(FormField.SNI, FormField.FINGERPRINT)
            Security.NONE -> emptyList()
        }
        // The when covers every Protocol value, HYSTERIA included although protocols does not
        // offer it; ALPN and INSECURE appear for VLESS and VMess only when security is TLS, since
        // Reality builds no ALPN or insecure flag.
        return when (protocol) {
            Protocol.VLESS -> FormLayout(
                main = primary + FormField.UUID + FormField.SECURITY + tlsVisible,
                advanced = listOf(FormField.FLOW, FormField.TRANSPORT) + transportVisible +
                    if (security == Security.TLS) listOf(FormField.ALPN, FormField.INSECURE) else emptyList(),
            )
            Protocol.VMESS -> FormLayout(
                main = primary + FormField.UUID + FormField.SECURITY + tlsVisible,
                advanced = listOf(FormField.ALTER_ID, FormField.METHOD, FormField.TRANSPORT) + transportVisible +
                    if (security == Security.TLS) listOf(FormField.ALPN, FormField.INSECURE) else emptyList(),
            )
            // Trojan has no SECURITY field here, so its security mode comes only from whatever
            // SECURITY value the map already holds, for example one written by fromNode.
            Protocol.TROJAN -> FormLayout(
                main = primary + FormField.PASSWORD + FormField.SNI,
                advanced = listOf(FormField.FINGERPRINT, FormField.ALPN, FormField.INSECURE, FormField.TRANSPORT) + transportVisible,
            )
            Protocol.SHADOWSOCKS -> FormLayout(
                main = primary + FormField.METHOD + FormField.PASSWORD,
                advanced = listOf(FormField.PLUGIN, FormField.PLUGIN_OPTS),
            )
            Protocol.HYSTERIA2 -> FormLayout(
                main = primary + FormField.PASSWORD + FormField.SNI,
                advanced = listOf(FormField.PORTS, FormField.OBFS_PASSWORD, FormField.ALPN, FormField.INSECURE),
            )
            Protocol.HYSTERIA -> FormLayout(
                main = primary + FormField.PASSWORD + FormField.SNI,
                advanced = listOf(FormField.PORTS, FormField.OBFS_PASSWORD, FormField.INSECURE),
            )
            Protocol.TUIC -> FormLayout(
                main = primary + FormField.UUID + FormField.PASSWORD + FormField.SNI,
                advanced = listOf(FormField.CONGESTION, FormField.ALPN, FormField.INSECURE),
            )
            Protocol.ANYTLS -> FormLayout(
                main = primary + FormField.PASSWORD + FormField.SNI,
                advanced = listOf(FormField.FINGERPRINT, FormField.INSECURE),
            )
            // SOCKS has no advanced fields at all.
            Protocol.SOCKS -> FormLayout(primary + FormField.USERNAME + FormField.PASSWORD, emptyList())
            Protocol.HTTP -> FormLayout(
                main = primary + FormField.USERNAME + FormField.PASSWORD + FormField.TLS,
                advanced = listOf(FormField.SNI, FormField.INSECURE),
            )
            Protocol.WIREGUARD -> FormLayout(
                main = primary + FormField.PRIVATE_KEY + FormField.PEER_PUBLIC_KEY + FormField.LOCAL_ADDRESS,
                advanced = listOf(FormField.PRE_SHARED_KEY, FormField.RESERVED, FormField.MTU),
            )
        }
    }

    /** Field-level checks in one pass — the whole form, at once. */
    fun validate(protocol: Protocol, v: Map<FormField, String>): List<FieldError> {
        // Checks run in a fixed order, and because err keeps only the first message per field, an
        // earlier check hides later ones for the same field.
        val errors = mutableListOf<FieldError>()
        // Missing and blank fields both read as an empty string, and surrounding spaces are
        // ignored throughout.
        fun text(f: FormField) = v[f]?.trim().orEmpty()
        // For example, a 2022 Shadowsocks password with two bad pieces yields a single PASSWORD
        // error, not two.
        fun err(f: FormField, m: String) {
            if (errors.none { it.field == f }) errors.add(FieldError(f, m)) // one error per field
        }

        // Brackets around an IPv6 literal are dropped before the host check, so "[::1]" and "::1"
        // are both accepted; build strips them the same way.
        val server = text(FormField.SERVER).removePrefix("[").removeSuffix("]")
        when {
            server.isEmpty() -> err(FormField.SERVER, "请填地址")
            !Hosts.isValidHost(server) -> err(FormField.SERVER, "地址不对，要填域名或 IP")
        }
        // An empty port gets the fill-in message; "0", "70000" or "abc" get the range message
        // because toIntOrNull gives null or a value outside 1..65535.
        val port = text(FormField.PORT).toIntOrNull()
        when {
            text(FormField.PORT).isEmpty() -> err(FormField.PORT, "请填端口")
            port == null || port !in 1..65535 -> err(FormField.PORT, "端口要在 1–65535 之间")
        }

        // A missing or unknown SECURITY value counts as NONE.
        val security = securityOf(v)

        when (protocol) {
            // TUIC needs both a UUID and a password, so it appears in this block and in the
            // password block below.
            Protocol.VLESS, Protocol.VMESS, Protocol.TUIC -> {
                val uuid = text(FormField.UUID)
                when {
                    uuid.isEmpty() -> err(FormField.UUID, "请填 UUID")
                    !Normalize.isUuid(uuid) ->
                        err(FormField.UUID, "UUID 格式不对，应该像 6b1f0e3a-52c4-4d1e-9a7b-0c8d9e2f1a34")
                }
            }
            else -> {}
        }

        when (protocol) {
            Protocol.TROJAN, Protocol.HYSTERIA2, Protocol.TUIC, Protocol.ANYTLS -> {
                if (text(FormField.PASSWORD).isEmpty()) err(FormField.PASSWORD, "请填密码")
            }
            // The method is compared in lowercase, so "AES-256-GCM" is checked as "aes-256-gcm"
            // against Normalize.ssMethods.
            Protocol.SHADOWSOCKS -> {
                val method = text(FormField.METHOD).lowercase()
                when {
                    method.isEmpty() -> err(FormField.METHOD, "请选加密方式")
                    method !in Normalize.ssMethods -> err(FormField.METHOD, "不认识这个加密方式")
                }
                val pw = text(FormField.PASSWORD)
                when {
                    // Method "none" is the only case where an empty password passes; for any other
                    // method an empty password is reported first, so the 2022 key check never sees
                    // an empty string.
                    pw.isEmpty() && method != "none" -> err(FormField.PASSWORD, "请填密码")
                    method.startsWith("2022-") -> {
                        // 2022 ciphers take Base64 key bytes; every colon-separated
                        // piece must decode to the cipher's key size.
                        val size = if (method == "2022-blake3-aes-128-gcm") 16 else 32
                        // For "2022-blake3-aes-256-gcm" and password "a:b", both "a" and "b" must
                        // decode to exactly 32 bytes; a piece that fails to decode gives null,
                        // whose size never equals the expected size.
                        pw.split(':').forEach { piece ->
                            if (TextCodec.decodeBase64(piece)?.size != size)
                                err(FormField.PASSWORD, "这个加密方式的密码要是 Base64 编码的 $size 字节密钥")
                        }
                    }
                }
                // Only obfs-local and v2ray-plugin are accepted.
                val plugin = text(FormField.PLUGIN).lowercase()
                // The plugin name is compared in lowercase, and an empty plugin means no plugin.
                if (plugin.isNotEmpty() && plugin != "obfs-local" && plugin != "v2ray-plugin")
                    err(FormField.PLUGIN, "插件只支持 obfs-local 和 v2ray-plugin")
            }
            else -> {}
        }

        // Reality is checked only for VLESS, VMess and Trojan; a SECURITY of reality on any other
        // protocol triggers none of these checks.
        if (security == Security.REALITY &&
            (protocol == Protocol.VLESS || protocol == Protocol.VMESS || protocol == Protocol.TROJAN)
        ) {
            if (text(FormField.SNI).isEmpty()) err(FormField.SNI, "Reality 要填伪装域名")
            val pk = text(FormField.PUBLIC_KEY)
            when {
                pk.isEmpty() -> err(FormField.PUBLIC_KEY, "请填公钥")
                // Only letters, digits, '-' and '_' are allowed, and the character check comes
                // before the length checks, so "abc+" reports bad characters rather than a wrong
                // length.
                !pk.all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '-' || it == '_' } ->
                    err(FormField.PUBLIC_KEY, "公钥里只能有字母、数字、- 和 _")
                // The exact length is 43; the messages include the current length, so a
                // 40-character key is reported with its actual length of 40.
                pk.length < 43 -> err(FormField.PUBLIC_KEY, "公钥应该是 43 位，现在只有 ${pk.length} 位")
                pk.length > 43 -> err(FormField.PUBLIC_KEY, "公钥应该是 43 位，现在有 ${pk.length} 位")
            }
            // Short ID: optional, at most 16 hex digits, an even count.
            val sid = text(FormField.SHORT_ID)
            // "abcd" passes; "abc" fails as odd, an 18-digit value fails as too long, and "zz"
            // fails as not hex; upper-case hex passes here and build lowercases it.
            if (sid.isNotEmpty() &&
                (sid.length > 16 || sid.length % 2 != 0 ||
                    !sid.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' })
            ) {
                err(FormField.SHORT_ID, "Short ID 只能是 0–9 和 a–f，最多 16 位，位数要是双数")
            }
        }
        // This host check applies to every protocol; when Reality already flagged an empty SNI it
        // adds nothing, since the value is empty anyway.
        val sni = text(FormField.SNI)
        if (sni.isNotEmpty() && !Hosts.isValidHost(sni)) err(FormField.SNI, "伪装域名不对")
        if (protocol == Protocol.VLESS || protocol == Protocol.VMESS || protocol == Protocol.TROJAN) {
            // Only path-bearing transports are checked: "ws" with path "api" fails, while "/api"
            // or an empty path passes; build uses "/" when the path is empty.
            val transport = text(FormField.TRANSPORT).ifEmpty { "tcp" }
            if (transport in setOf("ws", "httpupgrade", "http")) {
                val path = text(FormField.PATH)
                if (path.isNotEmpty() && !path.startsWith("/")) err(FormField.PATH, "路径要以 / 开头")
            }
        }
        if (protocol == Protocol.VMESS) {
            val aid = text(FormField.ALTER_ID)
            // "0" and "4" pass; "-1" and "x" fail.
            if (aid.isNotEmpty() && (aid.toIntOrNull() == null || aid.toInt() < 0)) {
                err(FormField.ALTER_ID, "alterId 要填 0 或正整数")
            }
        }
        if (protocol == Protocol.HYSTERIA2 || protocol == Protocol.HYSTERIA) {
            val ports = text(FormField.PORTS)
            // PortRange.parseList returning null marks text it cannot parse; build calls the same
            // parser on the same text later.
            if (ports.isNotEmpty() && PortRange.parseList(ports) == null) {
                err(FormField.PORTS, "端口跳跃的写法像 20000-30000 或 443,20000-30000")
            }
        }
        if (protocol == Protocol.WIREGUARD) {
            // Keys must decode from Base64 to exactly 32 bytes.
            fun keyError(f: FormField, label: String, required: Boolean): FieldError? {
                val k = text(f)
                // Pre-shared key is optional, so empty only fails for the two required keys; these
                // errors are added directly to the list rather than through err.
                if (k.isEmpty()) return if (required) FieldError(f, "请填$label") else null
                val bytes = TextCodec.decodeBase64(k)
                if (bytes == null || bytes.size != 32) return FieldError(f, "${label}应该是 44 位的 Base64（32 字节）")
                return null
            }
            keyError(FormField.PRIVATE_KEY, "私钥", required = true)?.let(errors::add)
            keyError(FormField.PEER_PUBLIC_KEY, "对端公钥", required = true)?.let(errors::add)
            keyError(FormField.PRE_SHARED_KEY, "预共享密钥", required = false)?.let(errors::add)
            val addr = text(FormField.LOCAL_ADDRESS)
            when {
                addr.isEmpty() -> err(FormField.LOCAL_ADDRESS, "请填本机地址，像 10.0.0.2/32")
                !addr.split(',').map { it.trim() }.all {
                    Hosts.isIp(it.substringBefore('/')) &&
                        (it.substringAfter('/', "32").toIntOrNull() ?: -1) in 0..128
                } -> err(FormField.LOCAL_ADDRESS, "本机地址像 10.0.0.2/32，多个用逗号分开")
            }
            val reserved = text(FormField.RESERVED)
            if (reserved.isNotEmpty()) {
                // Exactly three numbers are needed: "1,2,3" passes, while "1,2" or "1,2,256" fail.
                val nums = reserved.split(',').map { it.trim().toIntOrNull() }
                if (nums.size != 3 || nums.any { it == null || it !in 0..255 })
                    err(FormField.RESERVED, "reserved 写成三个 0–255 的数，用逗号分开")
            }
            val mtu = text(FormField.MTU)
            // A value that is not a number becomes 0, which is outside 576..9000, so "abc" is
            // reported as out of range.
            if (mtu.isNotEmpty() && (mtu.toIntOrNull() ?: 0) !in 576..9000) {
                err(FormField.MTU, "MTU 要在 576–9000 之间")
            }
        }
        return errors
    }

    /**
     * Shared by validate and build so both read the SECURITY field the same way: trimmed,
     * case-insensitive, anything but "tls" or "reality" meaning NONE.
     */
    private fun securityOf(v: Map<FormField, String>): Security =
        when (v[FormField.SECURITY]?.trim()?.lowercase()) {
            "tls" -> Security.TLS
            "reality" -> Security.REALITY
            else -> Security.NONE
        }

    /** Fields → node. Returns null when validation fails or a field is rejected while building. */
    fun build(protocol: Protocol, v: Map<FormField, String>): ProxyNode? {
        // Validation runs first, so the code below can rely on it, for example that PORT parses to
        // 1..65535 and that required keys and UUIDs are present.
        if (validate(protocol, v).isNotEmpty()) return null
        fun text(f: FormField) = v[f]?.trim().orEmpty()
        fun opt(f: FormField) = text(f).takeIf { it.isNotEmpty() }
        // A flag is on only for "1" or "true" in any case; fromNode writes "1", so edited flags
        // round-trip.
        fun on(f: FormField): Boolean = text(f) == "1" || text(f).equals("true", ignoreCase = true)
        val server = text(FormField.SERVER).removePrefix("[").removeSuffix("]")
        // The plain toInt here relies on validate having rejected any port that does not parse.
        val port = text(FormField.PORT).toInt()
        val alpn = Normalize.alpn(opt(FormField.ALPN))
        val security = securityOf(v)
        // Computed on call, so protocols that never call tls() do not read the security fields at
        // all.
        fun tls(): TlsSettings? = when (security) {
            // Reality ignores INSECURE and ALPN and always has a fingerprint: "chrome" when
            // Normalize.fingerprint gives null for the typed value or its absence.
            Security.REALITY -> TlsSettings(
                serverName = opt(FormField.SNI),
                fingerprint = Normalize.fingerprint(opt(FormField.FINGERPRINT)) ?: "chrome",
                reality = RealitySettings(
                    publicKey = text(FormField.PUBLIC_KEY),
                    // short_id is stored lowercase
                    shortId = text(FormField.SHORT_ID).lowercase(),
                ),
            )
            // Plain TLS keeps the fingerprint null when none is typed, unlike Reality.
            Security.TLS -> TlsSettings(
                serverName = opt(FormField.SNI),
                insecure = on(FormField.INSECURE),
                alpn = alpn,
                fingerprint = Normalize.fingerprint(opt(FormField.FINGERPRINT)),
            )
            Security.NONE -> null
        }
        // Blank or unknown transport builds no transport object, which stands for tcp; ws,
        // httpupgrade and http fall back to path "/" when none is typed.
        fun transport(): Transport? = when (text(FormField.TRANSPORT).ifEmpty { "tcp" }) {
            "httpupgrade" -> Transport.HttpUpgrade(opt(FormField.PATH) ?: "/", opt(FormField.HOST))
            "ws" -> Transport.WebSocket(opt(FormField.PATH) ?: "/", opt(FormField.HOST))
            "grpc" -> Transport.Grpc(text(FormField.SERVICE_NAME))
            "http" -> Transport.Http(
                opt(FormField.HOST)?.split(',')?.map { it.trim() }.orEmpty(),
                opt(FormField.PATH) ?: "/",
            )
            else -> null // tcp
        }
        // Any SkipException thrown by a Normalize call while the config is built aborts the whole
        // node and makes build return null, even after validation passed.
        val config: NodeConfig = try {
            when (protocol) {
                Protocol.VLESS -> VlessConfig(
                    server, port,
                    uuid = Normalize.uuid(text(FormField.UUID)),
                    flow = Normalize.flow(opt(FormField.FLOW)),
                    tls = tls(),
                    transport = transport(),
                )
                Protocol.VMESS -> VmessConfig(
                    server, port,
                    uuid = Normalize.uuid(text(FormField.UUID)),
                    alterId = text(FormField.ALTER_ID).toIntOrNull() ?: 0,
                    cipher = opt(FormField.METHOD)?.lowercase() ?: "auto",
                    tls = tls(),
                    transport = transport(),
                )
                // Trojan always gets TLS settings: Reality uses tls(), and both NONE and TLS build
                // a plain TLS block from the SNI, insecure, ALPN and fingerprint fields.
                Protocol.TROJAN -> TrojanConfig(
                    server, port,
                    password = text(FormField.PASSWORD),
                    tls = if (security == Security.REALITY) {
                        // tls() returns non-null for REALITY, so this assertion holds in this
                        // branch.
                        tls()!!
                    } else {
                        TlsSettings(
                            serverName = opt(FormField.SNI),
                            insecure = on(FormField.INSECURE),
                            alpn = alpn,
                            fingerprint = Normalize.fingerprint(opt(FormField.FINGERPRINT)),
                        )
                    },
                    transport = transport(),
                )
                Protocol.SHADOWSOCKS -> ShadowsocksConfig(
                    server, port,
                    method = text(FormField.METHOD).lowercase(),
                    password = text(FormField.PASSWORD),
                    plugin = opt(FormField.PLUGIN)?.lowercase(),
                    pluginOpts = opt(FormField.PLUGIN_OPTS),
                )
                Protocol.HYSTERIA2 -> Hysteria2Config(
                    server, port,
                    password = text(FormField.PASSWORD),
                    ports = opt(FormField.PORTS)?.let { PortRange.parseList(it) }.orEmpty(),
                    obfsPassword = opt(FormField.OBFS_PASSWORD),
                    tls = TlsSettings(
                        serverName = opt(FormField.SNI),
                        insecure = on(FormField.INSECURE),
                        alpn = alpn,
                    ),
                )
                // Classic Hysteria stores the password field as auth, and an empty one becomes
                // null since validate does not require it.
                Protocol.HYSTERIA -> HysteriaConfig(
                    server, port,
                    auth = opt(FormField.PASSWORD),
                    ports = opt(FormField.PORTS)?.let { PortRange.parseList(it) }.orEmpty(),
                    obfs = opt(FormField.OBFS_PASSWORD),
                    tls = TlsSettings(
                        serverName = opt(FormField.SNI),
                        insecure = on(FormField.INSECURE),
                    ),
                )
                Protocol.TUIC -> TuicConfig(
                    server, port,
                    uuid = Normalize.uuid(text(FormField.UUID)),
                    password = text(FormField.PASSWORD),
                    congestionControl = opt(FormField.CONGESTION),
                    tls = TlsSettings(
                        serverName = opt(FormField.SNI),
                        insecure = on(FormField.INSECURE),
                        alpn = if (alpn.isEmpty()) listOf("h3") else alpn, // h3 when none is given
                    ),
                )
                Protocol.ANYTLS -> AnyTlsConfig(
                    server, port,
                    password = text(FormField.PASSWORD),
                    tls = TlsSettings(
                        serverName = opt(FormField.SNI),
                        insecure = on(FormField.INSECURE),
                        fingerprint = Normalize.fingerprint(opt(FormField.FINGERPRINT)),
                    ),
                )
                Protocol.SOCKS -> SocksConfig(
                    server, port,
                    username = opt(FormField.USERNAME),
                    password = opt(FormField.PASSWORD),
                )
                Protocol.HTTP -> HttpConfig(
                    server, port,
                    username = opt(FormField.USERNAME),
                    password = opt(FormField.PASSWORD),
                    tls = if (on(FormField.TLS)) {
                        TlsSettings(serverName = opt(FormField.SNI), insecure = on(FormField.INSECURE))
                    } else null,
                )
                Protocol.WIREGUARD -> WireGuardConfig(
                    server, port,
                    privateKey = text(FormField.PRIVATE_KEY),
                    peerPublicKey = text(FormField.PEER_PUBLIC_KEY),
                    preSharedKey = opt(FormField.PRE_SHARED_KEY),
                    localAddresses = text(FormField.LOCAL_ADDRESS).split(',')
                        .map { it.trim() }.filter { it.isNotEmpty() },
                    reserved = opt(FormField.RESERVED)?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty(),
                    mtu = opt(FormField.MTU)?.toIntOrNull(),
                )
            }
        } catch (e: SkipException) {
            return null // a value rejected while normalizing skips the node
        }
        // The node name comes from Normalize.name, given the typed name (or null when blank)
        // together with the stripped server and the port.
        return ProxyNode(Normalize.name(opt(FormField.NAME), server, port), config)
    }

    /** Node → fields — the edit flow. */
    fun fromNode(node: ProxyNode): Map<FormField, String> {
        // Only fields with a value are written; absent optional values leave their keys out, which
        // build reads the same as empty.
        val v = mutableMapOf<FormField, String>()
        v[FormField.NAME] = node.name
        v[FormField.SERVER] = node.server
        v[FormField.PORT] = node.port.toString()
        val tls = node.tls
        if (tls != null) {
            // A node with TLS is written as "reality" when Reality settings exist and as "tls"
            // otherwise; without TLS the field is "none".
            v[FormField.SECURITY] = if (tls.reality != null) "reality" else "tls"
            tls.serverName?.let { v[FormField.SNI] = it }
            tls.fingerprint?.let { v[FormField.FINGERPRINT] = it }
            // ALPN and HTTP hosts are joined with commas, the forms Normalize.alpn and build's
            // transport() receive back.
            if (tls.alpn.isNotEmpty()) v[FormField.ALPN] = tls.alpn.joinToString(",")
            if (tls.insecure) v[FormField.INSECURE] = "1"
            tls.reality?.let {
                v[FormField.PUBLIC_KEY] = it.publicKey
                v[FormField.SHORT_ID] = it.shortId
            }
        } else {
            v[FormField.SECURITY] = "none"
        }
        // TRANSPORT is written from typeName; Quic writes only that name and no other fields, and
        // build's transport() falls back to tcp for any name it does not list.
        node.transport?.let { transport ->
            v[FormField.TRANSPORT] = transport.typeName
            when (transport) {
                is Transport.WebSocket -> {
                    v[FormField.PATH] = transport.path
                    transport.host?.let { v[FormField.HOST] = it }
                }
                is Transport.HttpUpgrade -> {
                    v[FormField.PATH] = transport.path
                    transport.host?.let { v[FormField.HOST] = it }
                }
                is Transport.Http -> {
                    v[FormField.PATH] = transport.path
                    v[FormField.HOST] = transport.hosts.joinToString(",")
                }
                is Transport.Grpc -> v[FormField.SERVICE_NAME] = transport.serviceName
                Transport.Quic -> {}
            }
        }
        // Each config type fills only the fields its layout shows, using the same keys build
        // reads, so the map can be passed back to build after editing.
        when (val config = node.config) {
            is VlessConfig -> {
                v[FormField.UUID] = config.uuid
                config.flow?.let { v[FormField.FLOW] = it }
            }
            is VmessConfig -> {
                v[FormField.UUID] = config.uuid
                v[FormField.ALTER_ID] = config.alterId.toString()
                v[FormField.METHOD] = config.cipher
            }
            is TrojanConfig -> v[FormField.PASSWORD] = config.password
            is ShadowsocksConfig -> {
                v[FormField.METHOD] = config.method
                v[FormField.PASSWORD] = config.password
                config.plugin?.let { v[FormField.PLUGIN] = it }
                config.pluginOpts?.let { v[FormField.PLUGIN_OPTS] = it }
            }
            is Hysteria2Config -> {
                v[FormField.PASSWORD] = config.password
                if (config.ports.isNotEmpty()) v[FormField.PORTS] = PortRange.listText(config.ports)
                config.obfsPassword?.let { v[FormField.OBFS_PASSWORD] = it }
            }
            is HysteriaConfig -> {
                config.auth?.let { v[FormField.PASSWORD] = it }
                if (config.ports.isNotEmpty()) v[FormField.PORTS] = PortRange.listText(config.ports)
                config.obfs?.let { v[FormField.OBFS_PASSWORD] = it }
            }
            is TuicConfig -> {
                v[FormField.UUID] = config.uuid
                v[FormField.PASSWORD] = config.password
                config.congestionControl?.let { v[FormField.CONGESTION] = it }
            }
            is AnyTlsConfig -> v[FormField.PASSWORD] = config.password
            is SocksConfig -> {
                config.username?.let { v[FormField.USERNAME] = it }
                config.password?.let { v[FormField.PASSWORD] = it }
            }
            is HttpConfig -> {
                config.username?.let { v[FormField.USERNAME] = it }
                config.password?.let { v[FormField.PASSWORD] = it }
                // The TLS flag is written as "1" or "0", and "0" reads as off in build.
                v[FormField.TLS] = if (config.tls != null) "1" else "0"
            }
            is WireGuardConfig -> {
                v[FormField.PRIVATE_KEY] = config.privateKey
                v[FormField.PEER_PUBLIC_KEY] = config.peerPublicKey
                config.preSharedKey?.let { v[FormField.PRE_SHARED_KEY] = it }
                v[FormField.LOCAL_ADDRESS] = config.localAddresses.joinToString(",")
                if (config.reserved.isNotEmpty()) v[FormField.RESERVED] = config.reserved.joinToString(",")
                config.mtu?.let { v[FormField.MTU] = it.toString() }
            }
        }
        return v
    }
}
