/*
 * Drives AppChecks against the stub server's demo account and checks which notifications it posts
 * and which it keeps back. The helper checks builds a fresh AppChecks over its own temp-dir store.
 * It wires ApiSource to the live ClientApi, HostEventPoster to a Recorder, and PlainTexts for the
 * wording. Recorder keeps each post's channel and decoded link, and those pairs are what the
 * assertions compare. The second test checks that NotifyLinks round-trips the five listed targets
 * and refuses a foreign link.
 */
package com.calvovex.client.core.notify

import com.calvovex.client.ApiStub
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.api.contract.TicketGroup
import com.calvovex.client.core.api.contract.TwoFactorRequest
import com.calvovex.client.core.update.UpdateCenter
import com.calvovex.client.platform.ConnectionStatus
import com.calvovex.client.platform.JsonFilePrefs
import com.calvovex.client.platform.Notifier
import com.calvovex.client.testDevice
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AppChecksTest {
    /** The stand-in's demo account: update 1.0.1, two notices, service 42803 expiring in 5 days at 90 % traffic, one unread reply. */
    @Test
    fun postsEachOccurrenceOnceAndNotThePageOnScreen() = runBlocking {
        ApiStub().use { stub ->
            val api = stub.api()
            // The demo account uses two-factor sign-in, so login gives a challenge; the fixed code
            // exchanges it for the token set on the client.
            val challenge = api.login(LoginRequest("demo@example.test", "demo-pass-1", testDevice)).challenge!!
            api.setToken(api.twoFactor(TwoFactorRequest(challenge, code = "246810")).token)
            // single fails the test unless exactly one open ticket is unread; its id becomes the
            // expected Ticket target.
            val ticket = api.tickets(TicketGroup.Open).data.single { it.unread }.id

            val notifier = Recorder()
            val checks = checks(api, notifier, ScreenTracker())
            // The posts are sorted by channel before comparing because only their set, not their
            // order, is checked.
            assertTrue(checks.runChecks(CheckTrigger.Start))
            assertEquals(
                listOf(
                    "expiry" to NotifyTarget.Service(42803), "notice" to NotifyTarget.Notices,
                    "notice" to NotifyTarget.Notices, "ticket" to NotifyTarget.Ticket(ticket),
                    "traffic" to NotifyTarget.Service(42803), "update" to NotifyTarget.UpdatePage,
                ),
                notifier.posted.sortedBy { it.first },
            )
            // A second run on the same instance and store adds nothing, so the count stays at six:
            // each occurrence is remembered once it has been posted.
            assertTrue(checks.runChecks(CheckTrigger.Foreground))
            assertEquals(6, notifier.posted.size)

            // In front, on service 42803: its events and the update are swallowed, and stay so.
            val onScreen = Recorder()
            // In the foreground with service 42803 on screen, the notices and the ticket reply are
            // not shown, so they still post.
            val screen = ScreenTracker().apply { setForeground(true); setCurrent(setOf(NotifyTarget.Service(42803))) }
            val again = checks(api, onScreen, screen)
            again.runChecks(CheckTrigger.Start)
            assertEquals(listOf("notice", "notice", "ticket"), onScreen.posted.map { it.first }.sorted())
            screen.setForeground(false)
            // Moving to the background does not bring the swallowed events back: they were stored
            // as handled, not held for later.
            again.runChecks(CheckTrigger.Start)
            assertEquals(3, onScreen.posted.size)
        }
    }

    @Test
    fun linksGiveBackTheirTarget() {
        val targets = listOf(
            NotifyTarget.Service(42803), NotifyTarget.Ticket(7), NotifyTarget.TicketList,
            NotifyTarget.Notices, NotifyTarget.UpdatePage,
        )
        // Encoding then decoding each target must give back an equal list, in the same order.
        assertEquals(targets, targets.map { NotifyLinks.decode(NotifyLinks.encode(it)) })
        // A link with another scheme decodes to null instead of to a target.
        assertEquals(null, NotifyLinks.decode("vless://node"))
    }

    private fun checks(api: ClientApi, notifier: Notifier, screen: ScreenTracker): AppChecks {
        // Each call gets a new temp directory, so two AppChecks built here never share what was
        // already posted.
        val store = KvSmallStore(JsonFilePrefs(File(Files.createTempDirectory("notify").toFile(), "notify.json").path))
        return AppChecks(
            ApiSource(api), UpdateCenter(store, 1, System::currentTimeMillis), store, HostEventPoster(notifier),
            screen, PlainTexts, LaNotifyCalendar, System::currentTimeMillis, Dispatchers.IO,
        )
    }

    /**
     * Feeds AppChecks straight from the client API and always reports the user as signed in.
     */
    private class ApiSource(private val api: ClientApi) : CheckSource {
        override suspend fun signedIn() = true
        override suspend fun appConfig() = api.appConfig()
        override suspend fun notificationSettings() = api.notificationSettings()
        override suspend fun services() = api.services().data
        override suspend fun openTickets() = api.tickets(TicketGroup.Open).data
    }

    /** Keeps each post's channel and the target its link decodes to. */
    private class Recorder : Notifier {
        val posted = mutableListOf<Pair<String, NotifyTarget?>>()
        override suspend fun requestPermission() = true
        override fun status(status: ConnectionStatus) {}
        override fun notify(title: String, body: String) {}
        /**
         * Returns the result of add, which is true, as if posting succeeded; a link NotifyLinks
         * does not recognise is stored as a null target.
         */
        override fun post(id: String, channel: String, title: String, body: String, deeplink: String?): Boolean =
            posted.add(channel to NotifyLinks.decode(deeplink))
    }

    /**
     * Builds each text from its raw fields, so the test does not depend on localized wording.
     */
    private object PlainTexts : NotifyTexts {
        override fun update(version: String, sizeBytes: Long?, notes: String?) = NotifyText(version, notes ?: "")
        override fun notice(title: String, body: String?, period: String?) = NotifyText(title, body ?: "")
        override fun expiry(serviceName: String, daysLeft: Int, dateDisplay: String, autoRenew: Boolean) =
            NotifyText("$serviceName $daysLeft", dateDisplay)
        override fun traffic(serviceName: String, percent: Int, remaining: String?) = NotifyText("$serviceName $percent", remaining ?: "")
        override fun ticket(number: String, subject: String) = NotifyText(number, subject)
    }
}
