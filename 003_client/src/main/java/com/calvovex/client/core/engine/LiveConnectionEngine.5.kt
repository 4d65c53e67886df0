package com.calvovex.client.core.engine

import com.calvovex.client.core.api.contract.ProductType
import com.calvovex.client.core.api.http.HttpResponse
import com.calvovex.client.core.api.http.TunnelBody
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.isDomain
import com.calvovex.client.core.model.protocolLabel
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectedInfo
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.net.ProxyEndpoint
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

class LiveConnectionEngine(
    private val core: ConnectEngine,
    private val tunnel: SystemTunnel? = null,
    private val tunnelSender: TunnelSender? = null,
    private val platform: PlatformOptions = PlatformOptions(),
) : ConnectionEngine {
    private val _state = MutableStateFlow<EngineState>(EngineState.Idle)

    /** Имя точки входа для сервиса: этикетка профиля по адресу. */
    private fun entryText(profile: ServiceProfile?, address: String?): String? =
        profile?.entryLabel(address)

    /** Поднять системный туннель под [info]; вернуть результат старта, текст ошибки или null без туннеля. */
    private suspend fun startTun(info: ConnectedInfo): String? {
        // A null result here means there is no tunnel, not an error.
        val t = tunnel ?: return null
        return try {
            t.start(info.proxy)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
    }

    // ---- Сеанс ------------------------------------------------------------------

    private class Session(val request: ConnectRequest, val lines: Lines?, val entryIpCount: Int)

    /** Номера линий и индекс линии по id транспорта. */
    internal class Lines(
        private val byId: Map<String, Int>,
        val numbers: List<Int>,
    ) {
        val count: Int get() = numbers.size

        fun index(transportId: String): Int? = byId[transportId]
    }

    /** Состояние «подключено» из сеанса и данных ядра; [keep] переносит уведомления об обновлении. */
    private fun connectedState(
        s: Session,
        info: ConnectedInfo,
        since: Long,
        keep: EngineState.Connected? = null,
    ): EngineState.Connected {
        val req = s.request
        val hops = req.resolved?.hops.orEmpty()
        val isService = req.target is ConnectTarget.Service
        val idx = s.lines
        // The line index is null when no transport is in use or its id is not among the lines.
        val tIndex = info.inUse?.let { idx?.index(it.transportId) }
        // For a non-service target without imported-exit lookup, the exit IP stays empty,
        // exitVerified is false and noExit is true.
        val catalogPicked = !isService && !platform.lookupImportedExit
        val (lineIdx, protoLabel) = if (isService) {
            lineOrProtocol(
                req.profile?.dto?.productType == ProductType.Optimized,
                idx?.count ?: 0,
                tIndex,
                info.inUse?.let { protocolLabel(it.transport.outbound) },
            )
        } else {
            null to hops.firstOrNull()?.protocol
        }
        val ext = when {
            // The entry tries the profile label first. Next comes the entry host, used only when
            // the entry is public and the host is a domain, then the entry name, then "".
            isService -> entryText(req.profile, info.inUse?.address)
                ?: info.inUse?.entry?.let { e -> e.host?.takeIf { e.public && it.isDomain() } ?: e.name }
                ?: ""

            else -> hops.firstOrNull()?.let { h -> if (h.serviceId != null) h.name else h.server } ?: ""
        }
        // Без проверки выхода IP выхода не показывается.
        val expectedIp = if (catalogPicked) {
            ""
        } else {
            // An exit IP reported by the core wins over the expected one from the profile or the
            // last hop.
            info.exitIp
                ?: if (isService) req.profile?.expectedExitIp ?: "" else hops.lastOrNull()?.expectedExitIp ?: ""
        }
        return EngineState.Connected(
            target = req.target,
            since = since,
            entry = ext,
            lineIndex = lineIdx,
            protocol = protoLabel,
            exitIp = expectedIp,
            exitVerified = info.exitVerified && !catalogPicked,
            noExit = catalogPicked,
            latencyMs = info.latencyMs?.toInt() ?: 0,
            hopLatencies = if (hops.size > 1) info.hopLatencies.map { it?.toInt() ?: 0 } else emptyList(),
            configVersion = info.configVersion,
            etag = req.profile?.etag,
            mode = info.mode.toApp(),
            routing = info.routing?.let(::noteOf),
            update = keep?.update,
            pending = keep?.pending,
        )
    }

    private fun noteOf(r: RoutingApplied): RoutingNote? {
        val skipped = r.rulesSkipped ?: 0
        return when {
            // A note is made when the applied mode fell back to GLOBAL though another mode was
            // requested. Otherwise it reports a positive skipped-rule count, or gives null when
            // there is nothing to note.
            r.mode == com.calvovex.client.importer.routing.RoutingMode.GLOBAL &&
            r.requested != com.calvovex.client.importer.routing.RoutingMode.GLOBAL ->
                RoutingNote(requested = r.requested.toApp())
            skipped > 0 -> RoutingNote(skipped)
            else -> null
        }
    }

    // ---- API поверх туннеля ------------------------------------------------------

    /**
     * HTTP-запрос через наш туннель. null — нет отправителя, нет живого соединения,
     * цель не даёт via или подключение не к сервису.
     */
    suspend fun tunnelSend(
        method: String,
        url: String,
        headers: List<Pair<String, String>>,
        body: TunnelBody?,
    ): HttpResponse? {
        val t = tunnelSender ?: return null
        val live = _state.value as? EngineState.Connected ?: return null
        val via = live.target.apiTunnelVia() ?: return null
        val conn = core.connected ?: return null
        if (conn.subject != "service") return null
        // Заголовок X-NM-Via всегда ставится заново.
        val sent = headers.filterNot { it.first.equals("X-NM-Via", ignoreCase = true) } + ("X-NM-Via" to via)
        // A body over 64 KiB (65536 bytes) gets a 60 s timeout and anything else 20 s. A null body
        // counts as length 0.
        return t.send(method, url, sent, body, conn.proxy,
            if ((body?.length ?: 0L) > 64L * 1024) 60_000 else 20_000)
    }

    /** Прокси нашего туннеля, если подключение к сервису. */
    override fun ourTunnelProxy(): ProxyEndpoint? {
        val live = _state.value as? EngineState.Connected ?: return null
        live.target.apiTunnelVia() ?: return null
        val conn = core.connected ?: return null
        return conn.proxy.takeIf { conn.subject == "service" }
    }
}
