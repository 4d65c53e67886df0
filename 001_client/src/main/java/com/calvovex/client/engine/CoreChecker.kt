/*
 * Checks proxy lines inside a real core: service checks plan candidates from a profile, while hop
 * and node checks build numbered tags from imported outbounds. Each check either reuses the
 * connection page's running core, when the cores share it and the core's identity matches, or
 * starts a temporary core through withCore using a ConfigBuilder config. Once a core is ready,
 * CoreProber measures every tag. A Reach, meaning a probe proxy endpoint or a direct path, is then
 * chosen and used for the exit IP, UDP and speed requests through net. Imported domain names are
 * resolved before any temporary core is started, so unresolvable nodes are reported without one.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.BuiltConfig
import com.calvovex.client.engine.config.ConfigBuilder
import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.Addresses
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.DnsQuery
import com.calvovex.client.engine.net.JvmCoreNet
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.CoreProber
import com.calvovex.client.engine.select.PlanContext
import com.calvovex.client.engine.select.Planner
import com.calvovex.client.engine.select.ProbeTarget
import com.calvovex.client.importer.routing.RoutingMode
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 真核检查：在真核里跑连通、线路挑选、IP、速度。
 *
 * 检查在没在跑分开：
 *  - [checkService]/[checkHops] 不传运行中的核（连接页没连）→ 按配置起一个临时核，检完停。
 *  - 传了运行中的核且共用拨号核 → 直接在那个核上检。
 *  - 传了但不共用拨号核 → 照样起临时核。
 * 同身份复用按 serviceId。
 */
class CoreChecker(
    private val cores: CheckCores,
    internal val net: CoreNet,
    private val platform: PlatformOptions = PlatformOptions(),
    internal val clock: () -> Long = { nowMs() },
) {
    /** 每次检查起一只临时核（[binary]，工作目录在 [workDir] 下），网络走 [JvmCoreNet]。 */
    constructor(binary: File, workDir: File, platform: PlatformOptions) :
        this(TempCheckCores(binary, workDir), JvmCoreNet(platform.trustedCertificates, platform.nodeDns), platform)

    /** 检查是否共用连接页的拨号核。 */
    val sharesConnectionCore: Boolean get() = cores.sharesConnectionCore

    // Takes the setup from cores on every call, so each temporary config is built with the current
    // setup merged into the platform options.
    private fun opts() = platform.withSetup(cores.setup)

    /** 服务检查：在真核里挑能用的线路。[running] 是连接页在用的核（共用拨号核时直接检它）。 */
    suspend fun checkService(
        profile: ConnectProfile,
        net: NetContext = NetContext(),
        options: CheckOptions = CheckOptions(),
        running: RunningCore? = null,
    ): ServiceCheck {
        // The planner gets the caller's network context and the injected clock. When it returns no
        // candidates, the check ends early with no best line and only the skipped reports.
        val plan = Planner.plan(
            profile,
            PlanContext(
                country = net.country,
                asn = net.asn,
                ipv6Ok = net.ipv6Ok,
                now = clock(),
            ),
        )
        val skipped = plan.skipped.map { it.report() }
        // Every IPv4 and IPv6 address of every entry is collected here and passed to CoreProber
        // and to withCore.
        val keep = profile.entries.flatMap { it.ipv4 + it.ipv6 }.toSet()
        if (plan.candidates.isEmpty()) {
            return ServiceCheck(profile.serviceId, profile.configVersion, emptyList(), skipped,
                null, null, null, null, null, null, null, "没有能用的线路")
        }
        val url = profile.checks.latencyUrl.ifBlank { ConnectEngine.DEFAULT_LATENCY_URL }
        // An explicit timeout in the options overrides the profile's per-attempt timeout.
        val timeout = options.timeoutMs ?: profile.selection.attemptTimeoutMs

        // 挑个真核：连接页在用的核（共用拨号核就直接检它）或起一个临时的。
        val core = live(running)
        // A live core is reused only if it is a service core for the same serviceId. Only planned
        // candidates whose tags exist in that core are probed: with plan tags {a, b} and core tags
        // {b, c}, only b is probed. If none match, a temporary core is started instead.
        val liveCore = core?.takeIf { it.subject == "service" && it.serviceId == profile.serviceId }
        val liveCandidates = liveCore?.let { c -> plan.candidates.filter { it.tag in c.tags } }
        val ready = liveCandidates?.takeIf { liveCore != null && it.isNotEmpty() }
        if (liveCore != null && ready != null) {
            return serviceOn(profile, ready, skipped, keep, url, timeout, options,
                liveCore.local, liveCore.log, liveCore.clash, liveCore)
        }
        val opts = opts()
        // The temporary config holds every candidate, with the first one as the default and GLOBAL
        // routing.
        return withCore(plan.candidates.map { it.tag }, keep, { local ->
            ConfigBuilder.forService(plan.candidates, plan.candidates.first(), RoutingMode.GLOBAL, local, opts)
        }) { local, log, clash, error ->
            checkServiceStep(profile, skipped, this, plan, keep, url, timeout, options, local, log, clash, error)
        }
    }

    /** 服务检查核心（真核已就绪）。每条线路测一轮；有 running 就在它上面测，优先用在用的那条，否则挑最快的做代表。 */
    internal suspend fun serviceOn(
        profile: ConnectProfile,
        candidates: List<Candidate>,
        skipped: List<AttemptReport>,
        keep: Set<String>,
        url: String,
        timeout: Long,
        options: CheckOptions,
        local: LocalAccess,
        log: CoreLogBuffer,
        clash: ClashClient,
        running: RunningCore?,
    ): ServiceCheck {
        // The seventh argument is true only when no running core is given, that is, on a temporary
        // core.
        val prober = CoreProber(local, url, log, net, keep, clock, running == null, clash)
        // Parallel probing is clamped to 1..8: a maxParallel of 0 gives 1 permit and 20 gives 8.
        val gate = Semaphore(profile.selection.maxParallel.coerceIn(1, 8))
        val results = probeAll(candidates, gate, prober, timeout)
        // Among the successful results, a missing ms sorts as Long.MAX_VALUE, so it loses to any
        // measured time.
        val bestFastest = results.filter { it.second.ok }.minByOrNull { it.second.ms ?: Long.MAX_VALUE }?.first

        // 代表：在用的核上挑正在用且通的那条；否则就最快的。
        val best = if (running != null) {
            // On a live core, the in-use tag wins if its probe succeeded; otherwise the fastest
            // successful line is used.
            results.firstOrNull { (c, r) -> c.tag == running.inUseTag && r.ok }?.first ?: bestFastest
        } else bestFastest
        val reach = best?.let {
            // A temporary core may first switch its selector to the chosen tag (selectFirst =
            // true). A live core keeps its current selection.
            if (running != null) runningReach(running) else reach(local, clash, it.tag, selectFirst = true)
        }
        // The options URL overrides the profile's URL, and a blank profile URL turns the exit
        // lookup off.
        val exitUrl = options.exitIpUrl ?: profile.checks.exitIpUrl.ifBlank { null }
        val exitIp = if (reach != null && exitUrl != null) exitIp(exitUrl, reach.via, timeout) else null
        val expected = profile.expectedExit.all
        val udpMs = reach?.let { r -> options.udp?.let { udp(r.via, it, timeout) } }
        // The result is looked up by identity, so it is the exact Candidate chosen as best.
        val ms = results.firstOrNull { it.first === best }?.second?.ms
        // ipOk stays null when there is no exit IP or no expected exits. Otherwise it is true if
        // any expected address matches.
        val ipOk = if (exitIp != null && expected.isNotEmpty()) expected.any { Addresses.sameIp(it, exitIp) } else null
        val speed = reach?.let { r -> options.speedUrl?.let { speed(it, r.via) } }
        return ServiceCheck(
            profile.serviceId,
            profile.configVersion,
            results,
            skipped,
            best,
            ms,
            exitIp,
            ipOk,
            speed,
            udpMs,
            if (reach != null && options.udp != null) udpMs != null else null,
        )
    }

    /** 逐跳检查一串导入节点。[running] 是连接页在用的核（共用拨号核时直接检它）。 */
    suspend fun checkHops(
        hops: List<HopSpec>,
        latencyUrl: String = ConnectEngine.DEFAULT_LATENCY_URL,
        options: CheckOptions = CheckOptions(),
        running: RunningCore? = null,
    ): HopsCheck {
        // tags.last() in hopsOn depends on this check. Three hops give the tags hop-1, hop-2 and
        // hop-3.
        require(hops.isNotEmpty())
        val tags = hops.indices.map { "hop-${it + 1}" }
        val timeout = options.timeoutMs ?: 8000L
        // When the platform disallows exit lookups for imported nodes, the exit URL is dropped
        // from the options.
        val opt = if (platform.lookupImportedExit) options else options.copy(exitIpUrl = null)

        // 复用条件：连接页在用的是这串导入。
        val liveCore = live(running)?.takeIf { core ->
            core.subject != "service" && core.hops == hops && core.tags.containsAll(tags)
        }
        if (liveCore != null) {
            // On a live core no resolution is done, so keep holds only the literal server fields
            // and nodeHosts is empty.
            val keep = hops.mapNotNull { serverOf(it.outbound) }.toSet()
            return hopsOn(hops, tags, emptyMap(), keep, latencyUrl, timeout, opt,
                liveCore.local, liveCore.log, liveCore.clash, liveCore)
        }

        // 起一次性核前先把各跳域名都解析一遍（把所有解不开的地址都指出来）。
        val (nodeHosts, unresolved) = resolve(hops)
        // On a temporary core, keep also holds every resolved address.
        val keep = hops.mapNotNull { serverOf(it.outbound) }.toSet() + nodeHosts.values.flatten()
        if (unresolved.isNotEmpty()) {
            // The failing hop is the first whose domain did not resolve. With three hops and the
            // second one unresolved, hop 0 is reported as not tested, hop 1 as unresolvable, and
            // hop 2 as blocked by the previous hop.
            val firstFail = hops.indexOfFirst { ConfigBuilder.serverDomain(it.outbound) in unresolved }
            val results = hops.mapIndexed { i, h ->
                when {
                    i < firstFail -> HopResult(i, h.name, false, null, null, "没测（后面有一跳的地址解析不了）")
                    i == firstFail -> HopResult(i, h.name, false, null, "NM-2105", "地址解析不了")
                    else -> HopResult(i, h.name, false, null, null, "前一跳不通")
                }
            }
            return HopsCheck(results, null, null, null, null, "节点地址解析不了：${unresolved.joinToString("、")}")
        }
        val opts = opts()
        return withCore(tags, keep, { local ->
            ConfigBuilder.forHops(hops, RoutingMode.GLOBAL, null, local, opts, nodeHosts)
        }) { local, log, clash, error ->
            if (error != null) {
                // When the core fails to start, no hop results are returned, only the error text.
                HopsCheck(emptyList(), null, null, null, null, error)
            } else {
                hopsOn(hops, tags, nodeHosts, keep, latencyUrl, timeout, opt, local, log, clash, null)
            }
        }
    }

    /** 逐跳测距（真核已就绪）。有 [running] 就在那个核上测。 */
    private suspend fun hopsOn(
        hops: List<HopSpec>,
        tags: List<String>,
        nodeHosts: Map<String, List<String>>,
        keep: Set<String>,
        latencyUrl: String,
        timeout: Long,
        options: CheckOptions,
        local: LocalAccess,
        log: CoreLogBuffer,
        clash: ClashClient,
        running: RunningCore?,
    ): HopsCheck {
        val prober = CoreProber(local, latencyUrl, log, net, keep, clock, running == null, clash)
        val results = mutableListOf<HopResult>()
        // After the first failed hop, every later hop is recorded as blocked without being probed.
        var dead = false
        for ((i, h) in hops.withIndex()) {
            if (dead) { results += HopResult(i, h.name, false, null, null, "前一跳不通"); continue }
            // 临时核的第一跳直接拨解析出的地址；通了再不带地址测一次，那次通就用它的延迟。
            val first = ProbeTarget(
                tag = tags[i],
                address = if (i == 0 && running == null) {
                    // Only the first hop on a temporary core dials a resolved address directly.
                    // Later hops, and every hop on a live core, go through the core's own chain.
                    directAddress(h, nodeHosts)
                } else null,
                port = portOf(h.outbound),
                network = networkOf(h),
            )
            val r1 = prober.probeTarget(first, timeout)
            if (!r1.ok) {
                dead = true
                results += HopResult(i, h.name, false, null, r1.code, r1.coreError)
                continue
            }
            // The second probe only refines the latency. If it fails, the hop still counts as
            // reachable with the first probe's ms.
            val r2 = prober.probeTarget(first.copy(address = null), timeout)
            results += HopResult(i, h.name, true, if (r2.ok) r2.ms else r1.ms)
        }
        // If any hop is dead there is no reach, so the exit, UDP and speed checks are skipped. A
        // temporary core uses the last hop's tag without a selector switch.
        val reach = when {
            dead -> null
            running != null -> runningReach(running)
            else -> reach(local, clash, tags.last(), selectFirst = false)
        }
        val udpMs = reach?.let { r -> options.udp?.let { udp(r.via, it, timeout) } }
        val exitIp = reach?.let { r -> options.exitIpUrl?.let { exitIp(it, r.via, timeout) } }
        val speed = reach?.let { r -> options.speedUrl?.let { speed(it, r.via) } }
        return HopsCheck(results, exitIp, speed, udpMs,
            if (reach != null && options.udp != null) udpMs != null else null)
    }

    /** 导入列表每个节点的延迟（不通为 null）。 */
    suspend fun latencies(
        nodes: List<HopSpec>,
        latencyUrl: String = ConnectEngine.DEFAULT_LATENCY_URL,
        timeoutMs: Long = 5000L,
        maxParallel: Int = 6,
    ): List<Long?> {
        if (nodes.isEmpty()) return emptyList()
        val (nodeHosts, unresolved) = resolve(nodes)
        // 解析不了的域名节点直接记不通，别拉一串配置都过不了的临时核。
        val usable = nodes.indices.filter { ConfigBuilder.serverDomain(nodes[it].outbound) !in unresolved }
        // When every node is unresolvable, each gets null and no core is started.
        if (usable.isEmpty()) return nodes.map { null }
        val picked = usable.map { nodes[it] }
        // Tags are numbered over the kept nodes only. For nodes 0..3 with node 1 unresolved, the
        // kept nodes [0, 2, 3] get node-1 to node-3.
        val tags = picked.indices.map { "node-${it + 1}" }
        val keep = picked.mapNotNull { serverOf(it.outbound) }.toSet() + nodeHosts.values.flatten()
        val opts = opts()
        // A start error is ignored here, and probing still runs against whatever the core offers.
        val ms = withCore(tags, keep, { local -> ConfigBuilder.forNodes(picked, local, opts, nodeHosts) }) { local, log, clash, _ ->
            val prober = CoreProber(local, latencyUrl, log, net, keep, clock, true, clash)
            coroutineScope {
                val gate = Semaphore(maxParallel.coerceIn(1, 8))
                tags.zip(picked).map { (tag, node) ->
                    async {
                        gate.withPermit {
                            val r = prober.probeTarget(
                                ProbeTarget(
                                    tag = tag,
                                    address = if (ConfigBuilder.serverDomain(node.outbound) == null) {
                                        // Only nodes without a domain get a direct address, which
                                        // is their literal server field.
                                        serverOf(node.outbound)
                                    } else null,
                                    port = portOf(node.outbound),
                                    network = networkOf(node),
                                ),
                                timeoutMs,
                            )
                            if (r.ok) r.ms else null
                        }
                    }
                }.awaitAll()
            }
        }
        // Results are mapped back to the original positions: with usable [0, 2, 3] and ms [a, b,
        // c], index 1 gets null.
        val byIndex = usable.zip(ms).toMap()
        return nodes.indices.map { byIndex[it] }
    }

    // Returns the addresses of resolved domains and the set of failed domains. Duplicate domains
    // are looked up once.
    private suspend fun resolve(hops: List<HopSpec>): Pair<Map<String, List<String>>, Set<String>> {
        val domains = hops.mapNotNull { ConfigBuilder.serverDomain(it.outbound) }.distinct()
        if (domains.isEmpty()) return emptyMap<String, List<String>>() to emptySet()
        val all = net.resolveAll(domains)
        return all.filterValues { it.ok }.mapValues { it.value.addresses } to
            all.filterValues { !it.ok }.keys
    }

    // A node without a domain returns its literal server. Otherwise the first resolved address
    // without a colon, treated as IPv4, is preferred, then any address, then null.
    private fun directAddress(h: HopSpec, nodeHosts: Map<String, List<String>>): String? {
        val domain = ConfigBuilder.serverDomain(h.outbound) ?: return serverOf(h.outbound)
        val ips = nodeHosts[domain].orEmpty()
        return ips.firstOrNull { ':' !in it } ?: ips.firstOrNull()
    }

    // A running core counts only when checks share the connection core; otherwise a temporary core
    // is always used.
    private fun live(running: RunningCore?): RunningCore? = running?.takeIf { cores.sharesConnectionCore }

    /** 在用的核的出口：本地代理时经在用线路的探针端口，否则直接走。 */
    private fun runningReach(live: RunningCore): Reach? {
        // Without a local proxy, checks go direct, shown by a null via. With one, they need the
        // in-use tag's probe port, and the result is null if either is missing.
        if (!net.localProxy) return Reach(null)
        live.inUseTag?.let { tag -> live.local.probeProxy(tag)?.let { return Reach(it) } }
        return null
    }

    private suspend fun reach(
        local: LocalAccess,
        clash: ClashClient,
        tag: String,
        selectFirst: Boolean,
    ): Reach? {
        if (net.localProxy) {
            val endpoint = local.probeProxy(tag) ?: return null
            return Reach(endpoint)
        }
        // A failed selector switch yields no reach, which skips the exit, UDP and speed checks.
        if (selectFirst && !clash.select(ConfigBuilder.PROXY_TAG, tag)) return null
        return Reach(null)
    }

    /** 起临时核（按 [build] 出配置）→ 跑 [block]。 */
    private suspend fun <T> withCore(
        tags: List<String>,
        keep: Set<String>,
        build: (LocalAccess) -> BuiltConfig,
        block: suspend (LocalAccess, CoreLogBuffer, ClashClient, String?) -> T,
    ): T {
        // The local access and config are built on the IO dispatcher. The Clash client then uses
        // the port and secret from that local access.
        val (local, json) = withContext(Dispatchers.IO) { localAndConfig(tags, build) }
        val clash = net.clash(local.clashPort, local.secret)
        // The last block argument carries the core's error text, if any, scrubbed against keep.
        return cores.withCore(json) { log, startError ->
            runWithScrubbedError(block, local, clash, keep, log, startError)
        }
    }

    // The fetch gets twice the probe timeout and at most 8 KiB of body. Cancellation is rethrown
    // so coroutine cancellation still propagates, and any other failure yields null.
    private suspend fun exitIp(url: String, via: ProxyEndpoint?, timeout: Long): String? = try {
        Addresses.exitIpFrom(net.fetch(NetRequest(url, timeout * 2, proxy = via, maxBytes = 8 * 1024)).text())
    } catch (e: CancellationException) { throw e } catch (e: Exception) { null }

    private suspend fun speed(url: String, via: ProxyEndpoint?): Double? = try {
        // JvmCoreNet ignores timeoutIsIdle, so the 15 s bounds the whole request.
        val r = net.fetch(NetRequest(url, 15000L, proxy = via, timeoutIsIdle = true))
        // Bits divided by transfer milliseconds divided by 1000 give Mbit/s. For example,
        // 1,250,000 bytes with totalMs 1100 and firstByteMs 100 give 10,000,000 / 1000 / 1000 =
        // 10.0. The 1 ms floor avoids division by zero.
        r.bodyBytes * 8.0 / (r.totalMs - r.firstByteMs).coerceAtLeast(1L) / 1000.0
    } catch (e: CancellationException) { throw e } catch (e: Exception) { null }

    // Without a custom payload, a built DNS query is sent. The first element of the returned pair
    // is the result, and any non-cancellation failure gives null.
    private suspend fun udp(via: ProxyEndpoint?, probe: UdpProbe, timeout: Long): Long? = try {
        net.udpExchange(via, probe.host, probe.port,
            probe.payload ?: DnsQuery.build("www.gstatic.com"), timeout).first
    } catch (e: CancellationException) { throw e } catch (e: Exception) { null }

    // Reads the outbound's server field, or else the address of its first peer.
    private fun serverOf(o: JsonObject): String? =
        o["server"]?.jsonPrimitive?.contentOrNull
            ?: ((o["peers"] as? JsonArray)?.firstOrNull() as? JsonObject)?.get("address")?.jsonPrimitive?.contentOrNull

    // Reads the port the same way, falling back to 0 when neither field is present.
    internal fun portOf(o: JsonObject): Int =
        o["server_port"]?.jsonPrimitive?.intOrNull
            ?: ((o["peers"] as? JsonArray)?.firstOrNull() as? JsonObject)?.get("port")?.jsonPrimitive?.intOrNull
            ?: 0

    // The listed outbound types are probed over UDP. Any other type uses UDP only when the hop is
    // an endpoint.
    internal fun networkOf(h: HopSpec): String = when (h.outbound["type"]?.jsonPrimitive?.contentOrNull) {
        "hysteria2", "hysteria", "tuic", "wireguard" -> "udp"
        else -> if (h.endpoint) "udp" else "tcp"
    }

    // A null via means requests go out directly instead of through a probe proxy.
    private class Reach(val via: ProxyEndpoint?)
}
