package com.calvovex.client.core.engine

import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.appTransports
import com.calvovex.client.core.model.lineNumbers
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.engine.NetContext
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.HttpFailure
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.profile.ConnectProfile
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

class LiveConnectionEngine(
    private val network: Connectivity,
    private val publicNet: suspend () -> PublicNetwork,
    private val coreNet: CoreNet,
    private val directSiteOf: (suspend (String) -> SiteResult)? = null,
) : ConnectionEngine {
    /** An HTTPS HEAD to [host] over the normal network; on HTTP failures the result carries the failure stage. */
    private suspend fun directSite(host: String): SiteResult {
        directSiteOf?.let { return it(host) }
        val t0 = Time.nowMs()
        return try {
            val r = coreNet.fetch(
                NetRequest(
                    url = "https://$host/",
                    timeoutMs = 8_000,
                    maxRedirects = 1,
                    headOnly = true,
                ),
            )
            SiteResult(
                tunnelMode = "direct",
                status = if (r.status >= 400) "http_error" else "ok",
                httpStatus = r.status,
                latencyMs = (Time.nowMs() - t0).toInt(),
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller stops the probe instead of being recorded as
            // a "refused" result by the catch-all below.
            throw e
        } catch (f: HttpFailure) {
            val msg = f.message.orEmpty().lowercase()
            val code = when {
                f.timedOut -> "timeout"
                f.stage == "tls" -> "tls_failed"
                // && binds tighter than ||, so this matches "resolve", or "host" together with
                // "unknown", or "dns". Timeouts and TLS-stage failures are checked first and win
                // over these message texts.
                msg.contains("resolve") || msg.contains("host") && msg.contains("unknown") || msg.contains("dns") -> "dns_failed"
                msg.contains("reset") -> "reset"
                else -> "refused"
            }
            SiteResult(
                tunnelMode = "direct",
                status = code,
                latencyMs = if (f.timedOut) (Time.nowMs() - t0).toInt() else null,
                errorKind = f.stage,
            )
        } catch (e: Exception) {
            // Failures that are not HttpFailure carry no stage, so the exception's class name is
            // kept as the error kind.
            SiteResult(tunnelMode = "direct", status = "refused", errorKind = e::class.simpleName)
        }
    }

    /** Distinct sorted line numbers of a profile, plus the transport-id → line map. */
    internal class Lines(
        private val byId: Map<String, Int>,
        val numbers: List<Int>,
    ) {
        val count get() = numbers.size

        /** Line for a transport id, or null if the id is not mapped. */
        fun index(transportId: String): Int? = byId[transportId]
    }

    internal fun linesOf(p: ServiceProfile): Lines {
        val d = p.dto
        if (d == null) {
            // Without a DTO there is no id-to-line map, so index() returns null for every
            // transport id.
            val ids = p.transports.map { it.index }.distinct().sorted()
            return Lines(emptyMap(), ids)
        }
        val ids = lineNumbers(d)
        return Lines(ids, ids.values.distinct().sorted())
    }

    private fun toCore(service: ServiceProfile): ConnectProfile? {
        val dto = service.dto ?: return null
        return toCore(dto)
    }

    /**
     * Keeps only the profile's app transports, drops entries left without
     * transports, re-encodes it as JSON and parses that into a core profile.
     * Returns null on any failure.
     */
    private fun toCore(profile: Profile): ConnectProfile? = runCatching {
        val keep = appTransports(profile).map { it.second }
        val keepIds = keep.map { it.id }.toSet()
        val trimmed = profile.copy(
            transports = keep,
            entries = profile.entries.mapNotNull { e ->
                e.copy(transportIds = e.transportIds.filter(keepIds::contains))
                    .takeIf { it.transportIds.isNotEmpty() }
            },
        )
        ConnectProfile.parse(ProfileJson.encodeToString(Profile.serializer(), trimmed))
    }.getOrNull()

    internal suspend fun netContext(net: NetSummary?): NetContext {
        // A failed public-network lookup leaves IP, country and ASN null rather than failing the
        // context.
        val pub = runCatching { publicNet() }.getOrNull()
        return NetContext(
            online = net?.online ?: network.currentOnline(),
            publicIp = pub?.ip,
            countryCode = pub?.countryCode,
            asn = pub?.asn?.toLong(),
            ipv6 = net?.ipv6Ok == true,
        )
    }

    private companion object {
        /** Codec settings for profile JSON: indented, defaults kept, unknown keys ignored. */
        val ProfileJson = Json {
            prettyPrint = true
            encodeDefaults = true
            ignoreUnknownKeys = true
        }
    }
}
