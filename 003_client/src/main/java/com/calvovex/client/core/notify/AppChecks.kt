package com.calvovex.client.core.notify

import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.contract.Notice
import com.calvovex.client.core.api.contract.SyncConfig
import com.calvovex.client.core.update.SmallStore
import com.calvovex.client.core.update.UpdateCenter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs every local-notification check (update / notice / expiry / traffic /
 * ticket) for one trigger, keeps the cross-trigger state, and returns whether
 * every source it planned to consult answered ("complete").
 */
class AppChecks(
    private val source: CheckSource,
    private val updates: UpdateCenter,
    private val store: SmallStore,
    private val poster: EventPoster,
    private val screen: ScreenState,
    private val texts: NotifyTexts,
    private val calendar: NotifyCalendar,
    private val clock: () -> Long,
    /** Dispatcher the checks run on. */
    private val io: CoroutineDispatcher,
) {
    /** Serializes whole runs: overlapping triggers cannot double-post. */
    private val mutex = Mutex()
    private val fired = FiredKeys(store)

    /** Notices from the last remembered config. */
    @Volatile
    private var notices: List<Notice>? = null

    /** Sync settings from the last remembered config. */
    @Volatile
    var sync: SyncConfig? = null
        private set

    /**
     * Held only in memory and starts at 0, so a snapshot read from the store after a restart
     * counts as stale unless the trigger's max age exceeds clock().
     */
    @Volatile
    private var switchesAt = 0L

    /** Takes over the update info, notices and sync settings of a config. */
    fun rememberConfig(config: AppConfig) {
        updates.onConfig(config.update)
        notices = config.notices
        sync = config.sync
    }

    /**
     * Runs one round of checks. Returns whether every source it planned to
     * consult answered. `false` means something could not be reached.
     */
    suspend fun runChecks(trigger: CheckTrigger): Boolean =
        withContext(io) {
            mutex.withLock { runLocked(trigger) }
        }

    private suspend fun runLocked(trigger: CheckTrigger): Boolean {
        var complete = true
        val now = clock()

        // The config is only refetched when it was never fetched or is older
        // than the trigger's allowed age.
        val configAge = now - updates.fetchedAt
        // A fetchedAt of 0 means the config was never fetched, whatever the trigger's max age.
        val dueConfig = updates.fetchedAt == 0L || configAge >= CheckCadence.configMaxAgeMs(trigger)
        if (dueConfig) {
            val config = attempt { source.appConfig() }
            if (config != null) rememberConfig(config) else complete = false
        }

        val events = ArrayList<NotifyEvent>()
        // The update check runs on every trigger, signed in or not.
        NotifyRules.update(updates.update.value, updates.installedBuild, texts)?.let(events::add)

        if (source.signedIn()) {
            val switches = switches(trigger, now)
            // Stale cached switches are still used for this run, but the run is reported
            // incomplete.
            if (!switches.second) complete = false
            val services = attempt { source.services() }
            if (services == null) complete = false
            // Notice events need both the remembered notices and the current service IDs.
            notices?.let { noticeList ->
                services?.let { list ->
                    events += NotifyRules.notices(noticeList, list.mapTo(HashSet()) { it.id }, now, calendar, texts)
                }
            }
            // Expiry and traffic reminders need both the service list and a switch state; with
            // neither cached nor fetched switches they are skipped.
            if (services != null && switches.first?.expiry == true) {
                events += NotifyRules.expiry(services, now, calendar, texts)
            }
            if (services != null && switches.first?.traffic == true) {
                events += NotifyRules.traffic(services, texts)
            }
            if (switches.first?.ticket == true) {
                val tickets = attempt { source.openTickets() }
                if (tickets != null) events += NotifyRules.tickets(tickets, texts) else complete = false
            }
        }

        for (event in events) {
            // Cancellation is checked between posts; events posted before it stay recorded as
            // fired.
            currentCoroutineContext().ensureActive()
            if (fired.contains(event.key)) continue
            if (suppressed(event)) {
                fired.add(event.key) // seen, not owed: no future foreground replays it
                continue
            }
            // The key is recorded only when posting succeeds, so a failed post is retried by the
            // next run instead of being lost.
            if (poster.post(event)) fired.add(event.key)
        }
        return complete
    }

    private fun suppressed(event: NotifyEvent): Boolean {
        if (!screen.foreground()) return false
        return when (val target = event.target) {
            // Any foreground state swallows update events, whatever screen is showing, and they
            // are then marked fired.
            NotifyTarget.UpdatePage -> true
            is NotifyTarget.Ticket ->
                screen.showing(target) || screen.showing(NotifyTarget.TicketList)
            else -> screen.showing(target)
        }
    }

    /**
     * Serves the reminder switches from the local snapshot until it is
     * [CheckCadence.switchesMaxAgeMs] old. The second value tells whether
     * the switches are current; a `false` comes with the cached switches,
     * if any, when the fetch failed.
     */
    private suspend fun switches(trigger: CheckTrigger, now: Long): Pair<NotifySwitches?, Boolean> {
        val cached = store.get(KEY_SWITCHES)?.let(::decodeSwitches)
        if (cached != null && now - switchesAt < CheckCadence.switchesMaxAgeMs(trigger)) {
            return cached to true
        }
        val fetched = attempt { source.notificationSettings() }
            ?: return cached to false
        val fresh = NotifySwitches(
            fetched.expiryReminder,
            fetched.trafficLow,
            fetched.ticketReply,
        )
        rememberSwitches(fresh)
        return fresh to true
    }

    /** Stores a switch state and marks it as fresh from now. */
    fun rememberSwitches(s: NotifySwitches) {
        store.put(KEY_SWITCHES, encodeSwitches(s))
        switchesAt = clock()
    }

    private suspend fun <T> attempt(block: suspend () -> T): T? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }

    companion object {
        const val KEY_SWITCHES = "notify.switches"

        // Switch-state (de)serialization: three comma-separated 0/1 digits,
        // fixed order.
        internal fun encodeSwitches(s: NotifySwitches): String =
            listOf(s.expiry, s.traffic, s.ticket).joinToString(",") { if (it) "1" else "0" }

        internal fun decodeSwitches(text: String): NotifySwitches? {
            val p = text.split(",")
            // A malformed snapshot decodes to null and is treated as no cache, forcing a fetch.
            if (p.size != 3) return null
            // Any field other than "1", including an empty one, reads as off.
            return NotifySwitches(p[0] == "1", p[1] == "1", p[2] == "1")
        }
    }
}
