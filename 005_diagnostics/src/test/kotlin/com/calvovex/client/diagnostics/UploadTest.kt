/*
 * Tests DiagUploader on a real file queue, a plain cipher and the mock API with no latency, all
 * timed by a clock the test moves by hand. The uploader is built with autoStart off, so nothing is
 * sent until a test calls runOnce; force skips the wait, while a call without it honours the retry
 * time. The current account is "acct", and the listener collects receipts of uploaded reports. One
 * test checks which queued items go and which stay; the other checks the halving after a 413 reply
 * and the wait after a 429.
 */
package com.calvovex.client.diagnostics

import com.calvovex.client.diagnostics.api.MockDiagnosticsApi
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.diagnostics.queue.PendingReport
import com.calvovex.client.diagnostics.queue.PlainCipher
import com.calvovex.client.diagnostics.queue.QueuedItem
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking

class UploadTest {
    /**
     * Read through lambdas by both queue and uploader on every call, so adding to it moves time
     * for both.
     */
    private var clock = 1_000_000L
    private val uploaded = mutableListOf<Pair<String, ReportReceipt>>()
    private val queue = DiagQueue(Files.createTempDirectory("queue").toString(), PlainCipher, now = { clock })
    private val api = MockDiagnosticsApi(errorFiles, simulateLatency = false)

    /**
     * sentAt renders a time as "t" followed by its value; limits default unless a test passes its
     * own.
     */
    private fun uploader(limits: DiagUploader.Limits = DiagUploader.Limits()) = DiagUploader(
        CoroutineScope(Dispatchers.Default), queue, api, MutableStateFlow(true), { "acct" },
        object : DiagUploader.Listener {
            override fun reportUploaded(clientReportId: String, receipt: ReportReceipt) { uploaded += clientReportId to receipt }
            override fun reportRejected(clientReportId: String, message: String) = Unit
        },
        limits = limits, now = { clock }, sentAt = { "t$it" }, autoStart = false,
    )

    @Test
    fun queuedRecordsAndReportsReachTheApiAndLeaveTheQueue() = runBlocking {
        queue.add(QueuedItem("r1", "acct", clock, record = record("r1")))
        // An item with no account is sent along with "acct"'s own.
        queue.add(QueuedItem("r2", null, clock, record = record("r2")))
        queue.add(QueuedItem("p1", "acct", clock, report = PendingReport(42816, failedReport())))
        queue.add(QueuedItem("r3", "other", clock, record = record("r3")))   // another account's: stays
        uploader().runOnce(force = true)
        // Only the two records reach the records endpoint; the report arrives through the listener
        // under its client id "c-1".
        assertEquals(setOf("r1", "r2"), api.received.map { it.id }.toSet())
        assertEquals("c-1", uploaded.single().first)
        assertTrue(uploaded.single().second.reportNo.startsWith("R-"))
        // Only the other account's record is left in the queue.
        assertEquals(listOf("r3"), queue.all().map { it.id })
    }

    @Test
    fun tooLargeBatchIsHalvedAndRateLimitWaitsTheServersDelay() = runBlocking {
        // Timestamps rise by one per item, giving the 80 a fixed order.
        repeat(80) { queue.add(QueuedItem("a$it", "acct", clock + it, record = record("a$it"))) }
        // maxRecords of 80 lets the first batch take all 80 at once.
        val up = uploader(DiagUploader.Limits(maxRecords = 80))
        up.runOnce(force = true)                     // 80 → 413 → 40 accepted
        assertEquals(40, api.recordsReceived.value)
        up.runOnce(force = true)                     // the other 40
        repeat(50) { queue.add(QueuedItem("b$it", "acct", clock + 100 + it, record = record("b$it"))) }
        up.runOnce(force = true)                     // 80 + 50 is past the hour's budget of 120: 429
        val status = up.status.value
        // The retry time is the clock plus the 120 seconds from the 429 body.
        assertEquals(clock + 120_000, status.nextRetryAt)
        assertNotNull(status.lastError)
        // Half of the wait passes, so the next unforced run must still send nothing and the count
        // stays at 80.
        clock += 60_000
        up.runOnce()                                 // still before the server's retry time: nothing sent
        assertEquals(80, api.recordsReceived.value)
    }
}
