package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.diagnostics.model.Attempt
import com.calvovex.client.diagnostics.model.AttemptResult
import com.calvovex.client.diagnostics.model.Phase
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.pill_active
import com.calvovex.client.resources.pill_expired
import com.calvovex.client.resources.pill_paused
import com.calvovex.client.resources.pill_provisioning
import com.calvovex.client.resources.pill_suspended
import org.jetbrains.compose.resources.StringResource

/**
 * Derives the [Attempt] list from a check: one attempt per entry row and known transport
 * column. Only a coarse Phase is derivable from the ok/fail bit; latency is the stored
 * runtime number on success and null when the cell was not probed.
 */
fun checkAttempts(
    check: CheckResult,
    refs: ProfileRefs,
    ipv6: List<String> = emptyList(),
): List<Attempt> = buildList {
    for (row in check.matrix) {
        check.columns.forEachIndexed { c, transportId ->
            val transport = refs.transports[transportId] ?: return@forEachIndexed
            // A short row reads null here and becomes Skipped rather than throwing.
            val ok = row.results.getOrNull(c)
            add(
                Attempt(
                    entryId = refs.entryId(row.ip),
                    entryIp = row.ip,
                    // port is the transport's own port
                    transportPort = transport.port,
                    transportId = transport.id,
                    family = if (':' in row.ip) "ipv6" else "ipv4",
                    protocol = transport.kind,
                    network = transport.network,
                    result = when (ok) {
                        true -> AttemptResult.Ok
                        // The stored bit holds no cause, so every failure is reported as a
                        // timeout.
                        false -> AttemptResult.Timeout
                        null -> AttemptResult.Skipped
                    },
                    errorPhase = if (ok == false) {
                        // Only the exact string "udp" picks the UDP phase; any other network
                        // counts as a TCP connect.
                        if (transport.network == "udp") Phase.UdpHandshake else Phase.TcpConnect
                    } else {
                        null
                    },
                    latencyMs = when (ok) {
                        // The check-wide latency fills in when the row has none.
                        true -> row.latencyMs ?: check.latencyMs
                        false -> 4000 // fixed latency reported for a failed attempt
                        null -> null
                    },
                ),
            )
        }
    }
    // IPv6 overlay: every transport is recorded as skipped for each distinct IPv6 entry.
    if (!check.ipv6Ok) {
        // Repeated addresses give one set each, covering every known transport, even those without
        // a matrix column.
        ipv6.distinct().forEach { ip6 ->
            refs.transports.values.forEach { transport ->
                add(
                    Attempt(
                        entryId = refs.entryId(ip6),
                        entryIp = ip6,
                        transportPort = transport.port,
                        transportId = transport.id,
                        family = "ipv6",
                        protocol = transport.kind,
                        network = transport.network,
                        result = AttemptResult.Skipped,
                    ),
                )
            }
        }
    }
}

/** Pill label resource for a [ServiceStatus]. */
fun statusRes(status: ServiceStatus): StringResource = when (status) {
    // No else branch, so a new status fails to compile until mapped.
    ServiceStatus.Active -> Res.string.pill_active
    ServiceStatus.Provisioning -> Res.string.pill_provisioning
    ServiceStatus.Paused -> Res.string.pill_paused
    ServiceStatus.Suspended -> Res.string.pill_suspended
    ServiceStatus.Expired -> Res.string.pill_expired
}
