/*
 * Checks three things. CoreLogBuffer.outboundError must pick the core's error text for one
 * outbound tag, Classifier.classify must turn that text and the probe flags into a Failure, and
 * successNote must be given only after a failed attempt.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.Classifier
import com.calvovex.client.engine.select.Failure
import kotlin.test.Test
import kotlin.test.assertEquals

class ClassifierTest {
    @Test
    fun theCoreErrorLineOfAnOutboundDecidesTheFailure() {
        // A fixed clock keeps the since cutoffs below independent of real time.
        val log = CoreLogBuffer(clock = { 5_000 })
        log.add("INFO[0001] sing-box started")
        log.add(
            "ERROR[0003] [991 1.2s] connection: open connection to www.gstatic.com:443 using " +
                "outbound/vless[e1-t1-ip4-0]: dial tcp 1.2.3.4:443: connect: connection refused",
        )
        val text = log.outboundError("e1-t1-ip4-0", since = 4_950)
        // Only the text after the outbound's tag and colon is kept.
        assertEquals("dial tcp 1.2.3.4:443: connect: connection refused", text)
        assertEquals(null, log.outboundError("e1-t2-ip4-0", since = 0))

        assertEquals(
            Failure(AttemptResult.REFUSED, Phase.TCP_CONNECT, "NM-2102"),
            Classifier.classify(text, "tcp", tcpOk = null, tunnelUp = false, timedOut = false),
        )
        // The server's port took the TCP connect, so the refusal came later, in the handshake.
        assertEquals(
            Failure(AttemptResult.RESET, Phase.TLS_HANDSHAKE, "NM-2204"),
            Classifier.classify(text, "tcp", tcpOk = true, tunnelUp = false, timedOut = false),
        )
        // The certificate text decides here, even though the UDP network, tunnelUp and timedOut
        // all point elsewhere.
        assertEquals(
            Failure(AttemptResult.TLS_FAILED, Phase.TLS_HANDSHAKE, "NM-2203"),
            Classifier.classify("tls: failed to verify certificate: x509: unknown authority", "udp", null, true, true),
        )
        // With no log text, a timeout on UDP is placed in the UDP handshake phase.
        assertEquals(
            Failure(AttemptResult.TIMEOUT, Phase.UDP_HANDSHAKE, "NM-2101"),
            Classifier.classify(null, "udp", tcpOk = null, tunnelUp = false, timedOut = true),
        )
    }

    @Test
    fun aSuccessNoteOnlyWhenSomeAttemptFailed() {
        val ok = AttemptReport(address = "127.0.0.1", port = 1, transportId = "t2", network = "tcp", result = "ok")
        val refused = ok.copy(transportId = "t1", result = "refused")
        assertEquals(null, Classifier.successNote(listOf(ok), "tcp"))
        assertEquals("NM-2106", Classifier.successNote(listOf(refused, ok), "tcp"))
    }
}
