/*
 * Carries the outcome of one probe of a candidate and copies it, together with the candidate's
 * entry, address, port, transport and network, into an AttemptReport. A blank transport kind is
 * reported as null, and a CoreErrorReport is built only when a core error is present.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.AttemptResult
import com.calvovex.client.engine.AttemptTimings
import com.calvovex.client.engine.CoreErrorReport
import com.calvovex.client.engine.Phase

data class ProbeOutcome(
    val result: AttemptResult,
    val ms: Long,
    val phase: Phase? = null,
    val code: String? = null,
    val timings: AttemptTimings = AttemptTimings(),
    val coreError: String? = null,
) {
    val ok: Boolean get() = result == AttemptResult.OK

    /** 转成一条尝试记录；成功时不带阶段和错误码，核心错误截到 500 字 */
    fun report(c: Candidate) = AttemptReport(
        entryId = c.entryId, address = c.address, port = c.port,
        transportId = c.transportId, kind = c.transport.kind.ifBlank { null },
        network = c.network,
        ipFamily = c.family.wire, result = result.wire,
        failedPhase = if (ok) null else phase?.wire,
        ms = ms,
        timings = timings,
        errorCode = if (ok) null else code,
        coreError = coreError?.let { CoreErrorReport(message = it.take(500)) },
    )

    companion object {
        // A timeout is blamed on the UDP handshake only when the candidate's network is exactly
        // "udp", and on TCP connect otherwise, with a fixed error code; timings and core error
        // keep their defaults.
        fun timeout(c: Candidate, ms: Long) = ProbeOutcome(
            AttemptResult.TIMEOUT, ms,
            if (c.network == "udp") Phase.UDP_HANDSHAKE else Phase.TCP_CONNECT,
            "NM-2101",
        )
    }
}
