package com.calvovex.client.engine

import com.calvovex.client.engine.config.BuiltConfig
import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.select.ProbeOutcome
import com.calvovex.client.engine.select.ProbeTarget
import com.calvovex.client.platform.CoreRunner
import com.calvovex.client.platform.CoreStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

class ConnectEngine(
    private val runner: CoreRunner,
    private val net: CoreNet,
    private val platform: PlatformOptions,
    private val _status: MutableStateFlow<CoreStatus>,
) {
    @Volatile private var session: Session? = null
    /**
     * Local ports are cached here and reused by later starts; a fresh assembly overwrites the
     * cache, so the new ports stick for later starts.
     */
    @Volatile private var base: LocalAccess? = null

    /** Shut the core down and finish a FAILED [rec] report; returns it. */
    private suspend fun failHops(
        rec: Recorder,
        req: HopsRequest,
        step: Step?,
        code: String,
        failedPhase: String? = null,
        coreError: CoreErrorReport? = null,
        note: String? = null,
        exit: ExitReport? = null,
    ): ConnectReport {
        // The core is stopped before the session is cleared, so the status never reads Failed
        // while the core still runs.
        shutdownCore()
        session = null
        // With a null step nothing is closed and the report carries no failed step.
        step?.let { rec.end(it, StepOutcome.FAIL, code, note) }
        val report = rec.report(req.subject, req.trigger, "failed", failedStep = step?.wire, failedPhase = failedPhase, code = code, coreError = coreError, exit = exit)
        _status.value = CoreStatus.Failed(report)
        emit(CoreEvent.Finished(report))
        return report
    }

    /** An [AttemptReport] built from a probe's [HopSpec] + [ProbeTarget] + [ProbeOutcome]. */
    private fun hopAttempt(h: HopSpec, t: ProbeTarget, o: ProbeOutcome): AttemptReport =
        AttemptReport(
            server = serverOf(h.outbound) ?: "",
            port = t.port,
            tag = t.tag,
            type = h.outbound["type"]?.jsonPrimitive?.contentOrNull,
            network = t.network,
            family = if (serverOf(h.outbound)?.contains(':') == true) "ipv6" else "ipv4",
            result = o.result.wire,
            phase = if (o.ok) null else o.phase?.wire,
            ms = o.ms, timings = o.timings,
            code = if (o.ok) null else o.code,
            coreError = o.coreError?.let { CoreErrorReport(message = it.take(500)) },
        )

    /** Read server address/port from the common outbound shapes (single / peers[0]). */
    private fun serverOf(o: JsonObject): String? =
        o["server"]?.jsonPrimitive?.contentOrNull
            ?: (o["peers"] as? JsonArray)?.firstOrNull()?.let { it as? JsonObject }?.get("address")?.jsonPrimitive?.contentOrNull

    /**
     * Falls back to peers[0].port and then to 0 when the outbound has neither field.
     */
    private fun portOf(o: JsonObject): Int =
        o["server_port"]?.jsonPrimitive?.intOrNull
            ?: (o["peers"] as? JsonArray)?.firstOrNull()?.let { it as? JsonObject }?.get("port")?.jsonPrimitive?.intOrNull
            ?: 0

    /** Transport of an outbound block by its sing-box `type`. */
    private fun networkOf(h: HopSpec): String = when (h.outbound["type"]?.jsonPrimitive?.contentOrNull) {
        "hysteria", "hysteria2", "tuic", "wireguard" -> "udp"
        else -> if (h.endpoint) "udp" else "tcp"
    }

    /** Start the core for [tags]; if the local address is taken, rebuild once with fresh local ports. */
    private suspend fun startCore(tags: List<String>, build: (PlatformOptions, LocalAccess) -> BuiltConfig): Triple<LocalAccess, BuiltConfig, CoreStart> {
        var (access, built, json) = assemble(tags, fresh = false, build = build)
        var start = runner.start(json, 10_000)
        // Only a failure whose message contains "address already in use" (in any case) gets one
        // rebuild with new local ports; a second failure of any kind is returned as is.
        if (start is CoreStart.Failed && start.message.lowercase().contains("address already in use")) {
            val r = assemble(tags, fresh = true, build = build)
            // Both access and built are replaced so the returned triple and the routing log
            // describe the config that was actually started.
            access = r.first; built = r.second
            start = runner.start(r.third, 10_000)
        }
        // Where routing landed is logged once per successful core start.
        if (start !is CoreStart.Failed) logRouting(built.routing)
        return Triple(access, built, start)
    }

    private suspend fun assemble(
        tags: List<String>,
        fresh: Boolean,
        build: (PlatformOptions, LocalAccess) -> BuiltConfig,
    ): Triple<LocalAccess, BuiltConfig, String> = withContext(Dispatchers.IO) {
        // Reuse the cached local ports unless a fresh set is asked for.
        val baseAccess = (if (!fresh) base else null)
            ?: LocalAccess.create(emptyList(), net.freeLocalPorts()).also { base = it }
        // Probe tags are layered onto a copy of the cached access, so the cache itself keeps no
        // probe entries.
        val access = baseAccess.withProbes(tags)
        val built = build(platform.withSetup(runner.setup), access)
        Triple(access, built, configJson.encodeToString(JsonObject.serializer(), built.json))
    }

    companion object
}
