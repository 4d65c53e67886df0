/*
 * Rewrites a core JSON config for the desktop before launch, and returns it together with extra
 * files to ship and any injected local port. prepare first copies absolute local rule-set files
 * into a rules/ map and repoints their paths. Then, depending on the mode, it either adds or
 * adjusts a tun inbound and puts a process-path direct rule at the front of the route rules, or it
 * appends a loopback mixed inbound. Each helper returns a new JsonObject built from its input, so
 * cfg is reassigned after every step and base itself is never altered. tunSummary and inboundTags
 * only read a config.
 */
package com.calvovex.client.desktop.runner

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/** 本进程可执行文件的路径；取不到时为 null。 */
fun currentProcessPath(): String? = ProcessHandle.current().info().command().orElse(null)

/**
 * 桌面端配置预处理：按模式注入 tun 入站，或注入本机 **mixed 入站（SOCKS5+HTTP 同端口）**，
 * 不设 set_system_proxy。端口未指定时自动选空闲端口。
 */
object DesktopConfig {

    const val TUN_TAG = "tun-in"
    const val LOCAL_TAG = "local-in"

    const val TUN_ADDRESS_V4 = "172.19.0.1/30"

    const val TUN_ADDRESS_V6 = "fdfe:dcba:9876::1/126"

    private const val DIRECT_TAG = "direct"
    private const val RULES_DIR = "rules"

    /**
     * 在 base 配置上追加入站与路由规则。
     * 其余 JSON 字段原样保留。
     */
    fun prepare(base: JsonObject, opts: DesktopCoreOptions): PreparedConfig {
        // Keys are relative paths of the form rules/<name> and values are the file bytes;
        // LinkedHashMap keeps them in rule-set order.
        val files = LinkedHashMap<String, ByteArray>()

        // 把绝对路径的本地规则集收进 rules/ 并改写成相对引用。
        var cfg = relocateRuleSets(base, files)

        var injectedLocalPort: Int? = null
        var injectedInbound: JsonObject? = null
        // This snapshot is taken before the tun edits below. Reusing it at the end works because
        // an inbound is appended only when no tun existed, or in the proxy modes, where the
        // inbounds are untouched.
        val existingInbounds = cfg["inbounds"] as? JsonArray ?: JsonArray(emptyList())
        // 配置自带 tun 入站时不再注入新的，改为就地收窄范围并补上名字。
        val tunIn = existingInbounds.any { ((it as? JsonObject)?.get("type") as? JsonPrimitive)?.contentOrNull == "tun" }
        when (opts.mode) {
            DesktopMode.TUN -> {
                if (!tunIn) injectedInbound = tunInbound(opts)
                if (tunIn && opts.tunRouteOnly.isNotEmpty()) cfg = limitExistingTun(cfg, opts)
                // 给已有的 tun 入站补上名字。
                opts.tunName?.let { if (tunIn) cfg = nameExistingTun(cfg, it) }
                // 自进程旁路放到路由规则最前；已有 process_path 规则时不再添加。
                val existingRules = (cfg["route"] as? JsonObject)?.get("rules") as? JsonArray ?: JsonArray(emptyList())
                // Any rule that carries a process_path key, whatever it targets, suppresses the
                // self-bypass rule.
                val pathRouted = existingRules.any { (it as? JsonObject)?.containsKey("process_path") == true }
                if (opts.selfProcessPaths.isNotEmpty() && !pathRouted) {
                    // Reuses the tags of existing tun inbounds. When none are tagged, it falls
                    // back to TUN_TAG, which is the tag tunInbound uses; this includes the freshly
                    // built inbound, since that is not yet in cfg.
                    val tunTags = existingInbounds.filterIsInstance<JsonObject>()
                        .filter { it["type"].str() == "tun" }
                        .mapNotNull { it["tag"].str() }
                        .ifEmpty { listOf(TUN_TAG) }
                    val rule = selfBypassRule(opts.selfProcessPaths)
                    // The inbound key added here replaces the one selfBypassRule set, because the
                    // right-hand side wins in the map plus.
                    cfg = prependRouteRule(cfg, JsonObject(rule + ("inbound" to JsonArray(tunTags.map { JsonPrimitive(it) }))))
                }
            }
            // 本机代理与"本地代理口"共用同一个 mixed 入站。
            DesktopMode.SYSTEM_PROXY, DesktopMode.LOCAL_PORT -> {
                // 用户指定了端口就用，没指定才退到随机空闲口。
                val port = if (opts.localPort > 0) opts.localPort else freePort()
                injectedLocalPort = port
                injectedInbound = buildJsonObject {
                    put("type", "mixed")
                    put("tag", LOCAL_TAG)
                    put("listen", "127.0.0.1")
                    put("listen_port", port)
                }
            }
        }
        val inbound = injectedInbound
        if (inbound != null) {
            val inbounds = buildJsonArray {
                existingInbounds.forEach { add(it) }
                add(inbound)
            }
            // Replaces the whole inbounds array; existing entries keep their order and the
            // injected one goes last.
            cfg = JsonObject(cfg + ("inbounds" to inbounds))
        }
        return PreparedConfig(cfg, files, injectedLocalPort)
    }

    fun tunInbound(opts: DesktopCoreOptions): JsonObject = buildJsonObject {
        put("type", "tun")
        put("tag", TUN_TAG)
        // 指定名字才写进去——不写就由核心自取名。
        opts.tunName?.let { put("interface_name", it) }
        val routeOnly = opts.tunRouteOnly.isNotEmpty()
        put("address", buildJsonArray {
            add(TUN_ADDRESS_V4)
            // 限范围时只在目的里带 v6 才挂 v6 地址；不限范围时总挂。
            if (!routeOnly || opts.tunRouteOnly.any { it.contains(':') }) add(TUN_ADDRESS_V6)
        })
        put("auto_route", true)
        // 限范围时关闭 strict_route。
        put("strict_route", !routeOnly)
        put("stack", opts.tunStack)
        // 只有限范围时才下发 route_address。
        if (routeOnly) put("route_address", buildJsonArray { opts.tunRouteOnly.forEach { add(it) } })
    }

    /**
     * 收窄配置里已有的 tun 入站：只改 address / strict_route / route_address，
     * 其余字段全保留，并去掉 route_exclude_address。
     */
    private fun limitExistingTun(cfg: JsonObject, opts: DesktopCoreOptions): JsonObject {
        val wantV6 = opts.tunRouteOnly.any { it.contains(':') }
        val inbounds = (cfg["inbounds"] as? JsonArray) ?: JsonArray(emptyList())
        val updated = buildJsonArray {
            inbounds.forEach { el ->
                val o = el as? JsonObject
                if (o != null && (o["type"] as? JsonPrimitive)?.contentOrNull == "tun") {
                    val addr = ((o["address"] as? JsonArray) ?: JsonArray(emptyList())).filter {
                        val s = (it as? JsonPrimitive)?.contentOrNull ?: ""
                        wantV6 || !s.contains(':')
                    }
                    val patch = mapOf(
                        "address" to JsonArray(addr),
                        "strict_route" to JsonPrimitive(false),
                        "route_address" to JsonArray(opts.tunRouteOnly.map { JsonPrimitive(it) }),
                    )
                    // Patch values override keys of the same name, then route_exclude_address is
                    // removed whether or not it was present.
                    add(JsonObject((o + patch) - "route_exclude_address"))
                } else {
                    add(el)
                }
            }
        }
        return JsonObject(cfg + ("inbounds" to updated))
    }

    /** 给没显式指名的 tun 入站补上 interface_name。 */
    private fun nameExistingTun(cfg: JsonObject, name: String): JsonObject {
        val inbounds = (cfg["inbounds"] as? JsonArray) ?: JsonArray(emptyList())
        val updated = buildJsonArray {
            inbounds.forEach { el ->
                val o = el as? JsonObject
                // A tun inbound that already has an explicit interface_name is left as it is.
                if (o != null && (o["type"] as? JsonPrimitive)?.contentOrNull == "tun" && !o.containsKey("interface_name")) {
                    add(JsonObject(o + ("interface_name" to JsonPrimitive(name))))
                } else {
                    add(el)
                }
            }
        }
        return JsonObject(cfg + ("inbounds" to updated))
    }

    /**
     * 取首个 tun 入站里影响建接口与收窄范围的字段，序列化成字符串便于诊断；
     * 没有 tun 入站时返回 null。
     */
    fun tunSummary(cfg: JsonObject): String? {
        val keys = listOf("tag", "interface_name", "address", "auto_route", "strict_route", "route_address", "stack")
        val tun = (cfg["inbounds"] as? JsonArray).orEmpty()
            .filterIsInstance<JsonObject>()
            .firstOrNull { (it["type"] as? JsonPrimitive)?.contentOrNull == "tun" } ?: return null
        // Only keys present in the inbound appear in the output; missing ones are omitted rather
        // than written as null.
        return JsonObject(tun.filterKeys { it in keys }).toString()
    }

    /**
     * 自进程旁路规则(path 版):凡进程路径命中这些的流量一律直连。
     * 用 `action: route` 写法。
     */
    private fun selfBypassRule(paths: List<String>) = buildJsonObject {
        // 限定只匹配 TUN 入站，本机 mixed 入站上的连接不受这条规则影响。
        put("inbound", buildJsonArray { add(TUN_TAG) })
        put("process_path", buildJsonArray { paths.forEach { add(it) } })
        put("action", "route")
        put("outbound", DIRECT_TAG)
    }

    private fun prependRouteRule(cfg: JsonObject, rule: JsonObject): JsonObject {
        // A config without route gets a new route object holding just the new rules array.
        val route = cfg["route"] as? JsonObject ?: JsonObject(emptyMap())
        val rules = buildJsonArray {
            add(rule)
            (route["rules"] as? JsonArray)?.forEach { add(it) }
        }
        return JsonObject(cfg + ("route" to JsonObject(route + ("rules" to rules))))
    }

    /** 把 type=local 且 path 为绝对路径的规则集读进来并改成 "rules/<名>"（相对引用）。 */
    private fun relocateRuleSets(cfg: JsonObject, files: MutableMap<String, ByteArray>): JsonObject {
        // Without route or rule_set, the config comes back unchanged and files stays empty.
        val route = cfg["route"] as? JsonObject ?: return cfg
        val sets = route["rule_set"] as? JsonArray ?: return cfg
        val used = HashSet<String>()
        val updated = sets.map { el ->
            val o = el as? JsonObject ?: return@map el
            val type = (o["type"] as? JsonPrimitive)?.contentOrNull
            val path = (o["path"] as? JsonPrimitive)?.contentOrNull
            // Rule sets that are not local, have no path, or use a relative path are kept
            // unchanged.
            if (type != "local" || path == null || !File(path).isAbsolute) return@map el
            val file = File(path)
            val data = try {
                file.readBytes()
            } catch (e: IOException) {
                // Rewraps the error with the path, and the exception propagates out of prepare.
                throw IOException("规则集读不了：$path（${e.message}）", e)
            }
            var name = sanitize(file.name)
            var i = 2
            // 文件名重复时追加序号。
            while (!used.add(name)) name = "${sanitize(file.nameWithoutExtension)}-${i++}.${file.extension}"
            files["$RULES_DIR/$name"] = data
            JsonObject(o + ("path" to JsonPrimitive("$RULES_DIR/$name")))
        }
        return JsonObject(cfg + ("route" to JsonObject(route + ("rule_set" to JsonArray(updated)))))
    }

    // Every character other than a letter, digit, dot, underscore or hyphen becomes an underscore,
    // so "my set.srs" becomes "my_set.srs"; an empty result becomes "rules".
    private fun sanitize(s: String): String = s.replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "rules" }

    /** 在回环地址上取一个空闲端口（临时绑定后立即释放）。 */
    fun freePort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

    // Inbounds without a string tag are skipped; a missing or non-array inbounds value gives an
    // empty list.
    fun inboundTags(cfg: JsonObject): List<String> =
        (cfg["inbounds"] as? JsonArray)?.mapNotNull { ((it as? JsonObject)?.get("tag") as? JsonPrimitive)?.contentOrNull }
            ?: emptyList()

    // Returns null for a missing element, a non-primitive or a JSON null.
    internal fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.contentOrNull
}
