/*
 * Checks how Selector picks a winner among planned candidates. Planner expands one transport and
 * one entry into three candidates. A fake Prober answers each address after a fixed virtual delay.
 * Selector runs on the test scheduler's clock, so its timing follows those delays. The assertions
 * cover the winner, the latency reported for it, the failure callback and the recorded attempts.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.profile.ProfileEntry
import com.calvovex.client.engine.profile.ProfileTransport
import com.calvovex.client.engine.profile.Selection
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.PlanContext
import com.calvovex.client.engine.select.Planner
import com.calvovex.client.engine.select.ProbeOutcome
import com.calvovex.client.engine.select.Prober
import com.calvovex.client.engine.select.SelectionResult
import com.calvovex.client.engine.select.Selector
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SelectorTest {
    @Test
    fun theFastestRetestWinsAmongTheSuccessesOfTheSettleWindow() = runTest {
        // The entry names transport "t" by id and carries three IPv4 addresses; the prober's
        // getValue would throw on any other address, so every candidate has one of these three.
        val t = ProfileTransport("t", outbound = buildJsonObject { put("type", "trojan"); put("server_port", 443) })
        val e = ProfileEntry("e", ipv4 = listOf("10.0.0.1", "10.0.0.2", "10.0.0.3"), transportIds = listOf("t"))
        val candidates = Planner.plan(ConnectProfile(1, configVersion = 1, transports = listOf(t), entries = listOf(e)), PlanContext(now = 0)).candidates
        // First address refuses after 50 ms; the second answers after 100 ms, the third after 150 ms.
        val answers = mapOf("10.0.0.1" to (50L to false), "10.0.0.2" to (100L to true), "10.0.0.3" to (150L to true))
        // delay here advances runTest's virtual time rather than real time, and the same ms value
        // is returned as the probe's latency.
        val prober = object : Prober {
            override suspend fun probe(candidate: Candidate, timeoutMs: Long): ProbeOutcome {
                val (ms, ok) = answers.getValue(candidate.address)
                delay(ms)
                return if (ok) ProbeOutcome(AttemptResult.OK, ms)
                else ProbeOutcome(AttemptResult.REFUSED, ms, Phase.TCP_CONNECT, "NM-2102")
            }
        }
        var firstFailures = 0
        // The clock reads testScheduler.currentTime, so the elapsed times Selector measures match
        // the virtual delays of the fake prober.
        val result = Selector({ testScheduler.currentTime }).run(
            candidates, Selection(maxParallel = 3, staggerMs = 0, attemptTimeoutMs = 1_000, totalTimeoutMs = 5_000), prober,
            retest = { c -> if (c.address == "10.0.0.3") 80L else 120L },
            onFirstFailure = { firstFailures++ },
        )
        val picked = assertIs<SelectionResult.Picked>(result)
        assertEquals("10.0.0.3", picked.winner.address)
        assertEquals(80L, picked.latencyMs)
        // Only the first address fails, and onFirstFailure fires once for it.
        assertEquals(1, firstFailures)
        // Attempts keep candidate order and report results as lowercase names; the refused one
        // keeps the error code its ProbeOutcome carried.
        assertEquals(listOf("refused", "ok", "ok"), picked.attempts.map { it.result })
        assertEquals("NM-2102", picked.attempts[0].errorCode)
    }
}
