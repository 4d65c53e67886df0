/*
 * Tests report assembly, log scrubbing and crash spooling; KeyTexts turns every sentence into its
 * key name, so asserts check which conclusion ReportAssembler chose. The crash test writes its
 * spool into a new temp dir and checks that a pending crash is returned once, with its address
 * removed.
 */
package com.calvovex.client.diagnostics

import com.calvovex.client.diagnostics.collect.CrashCapture
import com.calvovex.client.diagnostics.model.AttemptResult
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import com.calvovex.client.diagnostics.report.ReportAssembler
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class ReportTest {
    @Test
    fun failedConnectBecomesAReportWithItsConclusion() {
        // The description's surrounding spaces must be trimmed.
        val r = ReportAssembler.finish(failedReport(description = "  打不开  "), KeyTexts)
        // Both entries failed, so the summary must use AllBlocked and the short form must be
        // exactly its key with empty arguments.
        assertTrue("AllBlocked" in r.summary, r.summary)
        assertEquals("ShortAllBlocked()", r.summaryShort)
        assertEquals("打不开", r.description)
        // A ticket copy gets trigger "ticket" and a client report id of its own.
        val ticket = ReportAssembler.forTicket(r, null, 2, null, "2026-12-16T11:00:00+08:00", KeyTexts)
        assertEquals("ticket", ticket.trigger)
        assertNotEquals(r.clientReportId, ticket.clientReportId)
    }

    @Test
    fun oneDownEntryIsNamedWhileTheOtherWorks() {
        val base = failedReport()
        // One entry refused while the other is Ok must name the down entries and not conclude that
        // all are blocked.
        val r = ReportAssembler.finish(
            base.copy(attempts = listOf(attempt("e1", "t1", AttemptResult.Refused), attempt("e2", "t1", AttemptResult.Ok))),
            KeyTexts,
        )
        assertTrue("EntriesDown" in r.summary, r.summary)
        assertFalse("AllBlocked" in r.summary)
    }

    @Test
    fun sanitizerScrubsAddressesAndDomainsButKeepsAllowedHostsAndFrames() {
        val line = "dial tcp 203.0.113.9:443 via node.example.com (2001:db8::1) to www.gstatic.com, see https://a.example/x"
        // The IPv4 and IPv6 addresses, the other domains and the URL scheme must go, while the
        // host in the allowed set stays.
        val out = LogSanitizer.clean(line, setOf("www.gstatic.com"))
        listOf("203.0.113.9", "node.example.com", "2001:db8::1", "https://").forEach { assertFalse(it in out, out) }
        assertTrue("www.gstatic.com" in out)
        // In a crash line the dotted frame name must survive while a bare domain is removed.
        val crash = LogSanitizer.cleanCrash("at com.calvovex.client.Main.run(Main.kt:3) host evil.com", emptySet())
        assertTrue("com.calvovex.client.Main.run" in crash && "evil.com" !in crash, crash)
    }

    @Test
    fun crashIsSpooledAndTakenOnce() {
        CrashCapture.setup(Files.createTempDirectory("crash").toString())
        // The state lambda supplies the connection flag and service id recorded with the crash.
        CrashCapture.state = { CrashCapture.State(connected = true, serviceId = 42816) }
        CrashCapture.recordAppCrash("main", "exception", "boom at 198.51.100.7", "java.lang.IllegalStateException")
        val first = CrashCapture.takePending(device, network, emptySet())
        assertEquals("exception", first.single().kind)
        assertEquals(42816L, first.single().serviceId)
        assertFalse("198.51.100.7" in first.single().message.orEmpty())
        // A second take finds nothing: what takePending returns leaves the spool.
        assertTrue(CrashCapture.takePending(device, network, emptySet()).isEmpty())
    }
}
