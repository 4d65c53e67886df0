/*
 * Answers every ClientApi call in the demo build by decoding fixture files read through source,
 * then adjusting them for the current DemoScenario and for state kept in memory across calls. Each
 * interface method except setToken first passes through net(), which waits and returns the
 * scenario. Devices, notification settings and tickets are loaded lazily on first use and cached,
 * and all mutable fields are guarded by lock. The demo controls change that same state, so later
 * reads see new tickets, staff replies or raised config versions. ETags are built from service id,
 * config version and account name, so a simulated remote change makes profile and profileVersions
 * return data instead of null.
 */
package com.calvovex.client.core.api

import com.calvovex.client.core.api.contract.ApiErrorBody
import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.contract.ChangeActor
import com.calvovex.client.core.api.contract.ConfigVersionItem
import com.calvovex.client.core.api.contract.ConfigVersions
import com.calvovex.client.core.api.contract.CursorMeta
import com.calvovex.client.core.api.contract.DataEnvelope
import com.calvovex.client.core.api.contract.Device
import com.calvovex.client.core.api.contract.Export
import com.calvovex.client.core.api.contract.ForgotPasswordRequest
import com.calvovex.client.core.api.contract.IpInfo
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.api.contract.LoginResult
import com.calvovex.client.core.api.contract.Me
import com.calvovex.client.core.api.contract.MessageData
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.api.contract.NotificationSettingsUpdate
import com.calvovex.client.core.api.contract.PasskeyOptions
import com.calvovex.client.core.api.contract.PasskeyOptionsRequest
import com.calvovex.client.core.api.contract.PasskeyVerifyRequest
import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.api.contract.ProfileApplied
import com.calvovex.client.core.api.contract.ProfileChange
import com.calvovex.client.core.api.contract.ProfileChangeListResponse
import com.calvovex.client.core.api.contract.PushTokenRequest
import com.calvovex.client.core.api.contract.ServerCheck
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceListResponse
import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.api.contract.ServiceSummary
import com.calvovex.client.core.api.contract.StatusReason
import com.calvovex.client.core.api.contract.TicketAuthor
import com.calvovex.client.core.api.contract.TicketCounts
import com.calvovex.client.core.api.contract.TicketCreateForm
import com.calvovex.client.core.api.contract.TicketDetail
import com.calvovex.client.core.api.contract.TicketGroup
import com.calvovex.client.core.api.contract.TicketListMeta
import com.calvovex.client.core.api.contract.TicketListResponse
import com.calvovex.client.core.api.contract.TicketMessage
import com.calvovex.client.core.api.contract.TicketProblem
import com.calvovex.client.core.api.contract.TicketReplyForm
import com.calvovex.client.core.api.contract.TicketReplyResult
import com.calvovex.client.core.api.contract.TicketReportRef
import com.calvovex.client.core.api.contract.TicketServiceRef
import com.calvovex.client.core.api.contract.TicketState
import com.calvovex.client.core.api.contract.TicketSummary
import com.calvovex.client.core.api.contract.TwoFactorRequest
import com.calvovex.client.core.api.http.ImagePart
import com.calvovex.client.core.demo.DemoAccount
import com.calvovex.client.core.demo.DemoScenario
import com.calvovex.client.core.demo.DemoTickets
import com.calvovex.client.core.model.apiJson
import com.calvovex.client.core.model.sameEtag
import com.calvovex.client.core.util.Time
import kotlinx.coroutines.delay

// ── version-update demo values used by the mock ──
private const val DEMO_NEW_VERSION = "1.0.1"
/**
 * Release notes offered by appConfig, together with DEMO_NEW_VERSION, when the update scenario is
 * on.
 */
private const val DEMO_NEW_NOTES = "连接更稳，修了几个小问题。"

/**
 * The demo build's [ClientApi]: every answer is read from the demo contract files through [source]
 * (`<path>.<status>[-variant].json`, the bodies the real API sends) and steered by [scenario].
 * What a run changes (tickets, replies, removed devices, settings, remote changes) is kept in memory.
 */
class MockClientApi(
    private val source: MockSource,
    private val scenario: () -> DemoScenario = { DemoScenario() },
) : ClientApi {
    // Single monitor for every mutable field below. net() is called before entering it because a
    // delay cannot suspend inside a synchronized block.
    private val lock = Any()
    private var token: String? = null
    // Null until devices() first loads the fixture; afterwards it is the list that deleteDevice
    // filters.
    private var devices: List<Device>? = null
    // Null until first read; updateNotificationSettings stores the merged result here.
    private var settings: NotificationSettings? = null
    /** Ticket id → detail; null = read again from the files on next use. */
    private var tickets: MutableMap<Long, TicketDetail>? = null
    // Taken from the ticket list fixture's meta when ticketMap loads it; stays null when the
    // scenario has no tickets.
    private var replySla: String? = null
    /** Idempotency key → what it created, so a retried submission is not posted twice. */
    private val sent = mutableMapOf<String, Any>()
    /** Simulated server-side changes per service, newest first. */
    private val remote = mutableMapOf<Long, List<ProfileChange>>()
    // Last message id handed out by message(); never lowered, even by resetTickets.
    private var seq = 0L

    override fun setToken(token: String?) { this.token = token }

    // ── auth ──
    override suspend fun login(req: LoginRequest): LoginResult =
        data(if (net().twoFactor) "auth.login.200-two-factor.json" else LOGIN_OK)

    // If a code is supplied, the recovery code is ignored: code "12345" fails even when
    // recoveryCode is set, because the let result is never null and the elvis branch is skipped.
    override suspend fun twoFactor(req: TwoFactorRequest): LoginResult {
        net()
        // Any six-digit code or any recovery code passes.
        val ok = req.code?.let { c -> c.length == 6 && c.all(Char::isDigit) } ?: !req.recoveryCode.isNullOrBlank()
        // The 422 body comes from the fixture, so the client sees the same error shape as the real
        // API.
        if (!ok) throw fail("auth.two-factor.422.json", 422)
        return data(LOGIN_OK)
    }

    // The let only adds the simulated delay; the scenario itself is not used.
    override suspend fun passkeyOptions(req: PasskeyOptionsRequest): PasskeyOptions =
        net().let { data("auth.passkey.options.200.json") }

    override suspend fun passkeyVerify(req: PasskeyVerifyRequest): LoginResult = net().let { data(LOGIN_OK) }

    override suspend fun forgotPassword(req: ForgotPasswordRequest): MessageData =
        net().let { data("auth.forgot-password.200.json") }

    // No fixture is read; logout only waits and forgets the token.
    override suspend fun logout() {
        net()
        token = null
    }

    // Three fixture fields are replaced from live state: two-factor from the scenario, a service
    // count of 0 for the empty account, and unread tickets counted from the in-memory map, so
    // opening a ticket lowers this number.
    override suspend fun me(): Me {
        val sc = net()
        val me = data<Me>("me.200.json")
        return me.copy(
            twoFactorEnabled = sc.twoFactor,
            serviceCount = if (sc.account == DemoAccount.Empty) 0 else me.serviceCount,
            unreadTicketCount = synchronized(lock) { ticketMap(sc).values.count { it.unread } },
        )
    }

    // ── device sessions ──
    override suspend fun devices(): List<Device> {
        net()
        // The first call caches the fixture; later calls return the cached list, including any
        // deletions.
        return synchronized(lock) { devices ?: data<List<Device>>("devices.200.json").also { devices = it } }
    }

    override suspend fun deleteDevice(id: Long) {
        // Calling devices() first ensures the cache is filled and adds the delay; an unknown id
        // leaves the list unchanged.
        val list = devices()
        synchronized(lock) { devices = (devices ?: list).filter { it.id != id } }
    }

    // ── native push ──
    override suspend fun putPushToken(req: PushTokenRequest) { net() }

    override suspend fun notificationSettings(): NotificationSettings {
        net()
        return synchronized(lock) {
            settings ?: data<NotificationSettings>("notification-settings.200.json").also { settings = it }
        }
    }

    override suspend fun updateNotificationSettings(req: NotificationSettingsUpdate): NotificationSettings {
        // Null fields in the update keep their current values: an update holding only trafficLow =
        // false changes that flag alone.
        val loaded = notificationSettings()
        return synchronized(lock) {
            val cur = settings ?: loaded
            val next = cur.copy(
                expiryReminder = req.expiryReminder ?: cur.expiryReminder,
                trafficLow = req.trafficLow ?: cur.trafficLow,
                ticketReply = req.ticketReply ?: cur.ticketReply,
            )
            settings = next
            next
        }
    }

    // ── sync ──
    override suspend fun services(): ServiceListResponse = list(net())

    override suspend fun service(id: Long): ServiceDetail = detail(id, net())

    override suspend fun check(id: Long): ServerCheck {
        val sc = net()
        // Called for its error: an unknown id or the empty account throws 404 before the check
        // fixture is read.
        detail(id, sc)
        val c = data<ServerCheck>("services.$id.check.200.json")
        val now = Time.nowIso()
        // checkedAt is stamped with now, and notices survive only when the scenario's notice flag
        // is on; otherwise they are null.
        return c.copy(checkedAt = now, checkedDisplay = Time.full(now), notices = c.notices?.takeIf { sc.notice })
    }

    override suspend fun export(id: Long): Export {
        detail(id, net())
        // Any failure to read or decode the 200 fixture becomes the per-service 422 error body.
        return runCatching { data<Export>("services.$id.export.200.json") }
            .getOrElse { throw fail("services.$id.export.422.json", 422) }
    }

    // ── config sync ──
    override suspend fun profile(id: Long, etag: String?): Tagged<Profile>? {
        val sc = net()
        val d = detail(id, sc)
        val p = data<Profile>("services.$id.profile.200.json")
        // For a service that is not connectable, such as one on the expired account, the profile's
        // access block takes its status from the adjusted detail.
        val access = if (d.connectable) p.access else p.access.copy(
            connectable = false, status = d.status, statusLabel = d.statusLabel, statusReason = d.statusReason,
        )
        // The tag changes whenever the version does: after simulateRemoteChange raises service 1
        // from 5 to 6, a client still holding the version-5 tag gets a full profile.
        val tag = tagOf(id, d.configVersion, sc)
        // Same tag = unchanged (304).
        if (sameEtag(etag, tag)) return null
        // generatedAt follows the newest simulated change when there is one, otherwise the
        // fixture's value.
        val at = synchronized(lock) { remoteOf(id) }.firstOrNull()?.changedAt ?: p.generatedAt
        return Tagged(p.copy(configVersion = d.configVersion ?: p.configVersion, generatedAt = at, access = access), tag)
    }

    // Only checks that the service exists; nothing is recorded.
    override suspend fun profileApplied(id: Long, req: ProfileApplied) { detail(id, net()) }

    // The cursor is ignored: one page with simulated changes first, then the fixture's, and no
    // next cursor.
    override suspend fun changes(id: Long, cursor: String?): ProfileChangeListResponse =
        ProfileChangeListResponse(detail(id, net()).recentChanges, CursorMeta(null))

    override suspend fun profileVersions(etag: String?): Tagged<ConfigVersions>? {
        val sc = net()
        // For the empty account list() is empty, so detail() is never reached and no 404 is thrown
        // here.
        val items = list(sc).data.map { s ->
            val d = detail(s.id, sc)
            ConfigVersionItem(s.id, d.connectable, d.configVersion, tagOf(s.id, d.configVersion, sc), d.recentChanges.firstOrNull())
        }
        // Combined tag over every service plus the account: services 1 at version 3 and 2 at
        // version 7 on the expired account give "demo-1.3-2.7-Expired" in quotes; an empty list
        // gives "demo--Empty".
        val tag = "\"demo-" + items.joinToString("-") { "${it.serviceId}.${it.configVersion}" } + "-${sc.account.name}\""
        if (sameEtag(etag, tag)) return null
        // The poll interval is taken from the app config fixture so both endpoints agree.
        val poll = data<AppConfig>("app.config.200.json").sync.pollForegroundSec
        return Tagged(ConfigVersions(Time.nowIso(), poll, items), tag)
    }

    // ── tickets ──
    override suspend fun tickets(group: TicketGroup?, cursor: String?): TicketListResponse {
        val sc = net()
        return synchronized(lock) {
            // Sorted newest activity first before filtering, so every group comes back in the same
            // order.
            val all = ticketMap(sc).values.map { it.summary() }.sortedWith(TicketUpdatedDescComparator())
            // Counts use all tickets, not the filtered ones, so they stay the same whichever group
            // is asked for; the second count is everything not Open.
            val open = all.count { it.group == TicketGroup.Open }
            TicketListResponse(
                data = all.filter { group == null || it.group == group },
                meta = TicketListMeta(TicketCounts(open, all.size - open), all.count { it.unread }, null, replySla),
            )
        }
    }

    override suspend fun ticket(id: Long): TicketDetail {
        val sc = net()
        return synchronized(lock) {
            val map = ticketMap(sc)
            // Reading a ticket marks it read, like the server does.
            val t = map[id]?.copy(unread = false) ?: throw fail("tickets.404.json", 404)
            map[id] = t
            t
        }
    }

    override suspend fun createTicket(form: TicketCreateForm, idempotencyKey: String, images: List<ImagePart>): TicketDetail {
        val sc = net()
        // Looked up outside the lock; an unknown serviceId throws 404, and a null one leaves the
        // ticket without a service.
        val service = form.serviceId?.let { sid -> list(sc).data.firstOrNull { it.id == sid } ?: throw fail("services.404.json", 404) }
        return synchronized(lock) {
            (sent[idempotencyKey] as? TicketDetail)?.let { return it }
            val map = ticketMap(sc)
            // One above the highest existing id, or 7001 when there are none: ids 7003 and 7005
            // give 7006.
            val id = (map.keys.maxOrNull() ?: FIRST_TICKET) + 1
            val msg = message(TicketAuthor.Customer, form.content, form.reportNo)
            // New tickets start Waiting and Open, readable and repliable; hasReport is set only
            // when a report number was given.
            val t = TicketDetail(
                id = id, number = "T$id", subject = form.subject, state = TicketState.Waiting,
                stateLabel = STATES.getValue(TicketState.Waiting), group = TicketGroup.Open,
                typeLabel = PROBLEMS[form.problem], service = service?.let { TicketServiceRef(it.id, it.name, it.exitIp) },
                hasReport = form.reportNo != null, unread = false, canReply = true,
                updatedAt = msg.createdAt, updatedDisplay = msg.createdDisplay, problem = form.problem,
                problemLabel = PROBLEMS[form.problem], createdAt = msg.createdAt, createdDisplay = msg.createdDisplay,
                messages = listOf(msg),
            )
            map[id] = t
            sent[idempotencyKey] = t
            t
        }
    }

    override suspend fun replyTicket(id: Long, form: TicketReplyForm, idempotencyKey: String, images: List<ImagePart>): TicketReplyResult {
        val sc = net()
        return synchronized(lock) {
            (sent[idempotencyKey] as? TicketReplyResult)?.let { return it }
            val t = ticketMap(sc)[id] ?: throw fail("tickets.404.json", 404)
            val msg = message(TicketAuthor.Customer, form.content, form.reportNo)
            // post() writes only into a loaded map; ticketMap just above has ensured it exists.
            post(t, msg, TicketState.Waiting, unread = false)
            // The customer reply moves the ticket to Waiting and keeps it read; the result is
            // stored under the key for retries.
            TicketReplyResult(msg, TicketState.Waiting, STATES.getValue(TicketState.Waiting)).also { sent[idempotencyKey] = it }
        }
    }

    // ── app config + connectivity ──
    override suspend fun appConfig(): AppConfig {
        val sc = net()
        val c = data<AppConfig>("app.config.200.json")
        val now = Time.nowIso()
        // The file holds the current release; the update scenario offers the next one.
        val update = if (!sc.update) c.update else c.update.copy(
            latestVersion = DEMO_NEW_VERSION, latestBuild = c.update.latestBuild + 1, releaseNotes = DEMO_NEW_NOTES,
            downloadUrl = c.update.downloadUrl.replace(c.update.latestVersion, DEMO_NEW_VERSION),
            releasedAt = now, releasedDisplay = Time.date(now),
        )
        // serverTime is always now; notices are emptied unless the notice scenario is on.
        return c.copy(serverTime = now, update = update, notices = if (sc.notice) c.notices else emptyList())
    }

    override suspend fun ip(): IpInfo = net().let { data("ip.200.json") }

    // ── demo controls ──

    /** Forgets the tickets of this run; the next call reads the scenario's tickets anew. */
    fun resetTickets() {
        synchronized(lock) {
            // Clearing sent as well means keys from before the reset cannot return results for
            // tickets that no longer exist.
            tickets = null
            sent.clear()
        }
    }

    /** The server changes the profile of [serviceId] (its config version goes up by one). */
    fun simulateRemoteChange(serviceId: Long, transport: Int?) {
        // Reads the fixture outside the lock and without a delay; an unknown service returns
        // silently.
        val base = runCatching { data<ServiceDetail>("services.$serviceId.200.json") }.getOrNull() ?: return
        synchronized(lock) {
            val before = remoteOf(serviceId)
            // Newest simulated version, else the fixture's, else 0, plus one: a fixture at version
            // 4 gives 5, then 6 on the next call.
            val v = (before.firstOrNull()?.configVersion ?: base.configVersion ?: 0) + 1
            val now = Time.nowIso()
            // The summary names the transport when one is given, otherwise it uses a generic text.
            val change = ProfileChange(
                id = "chg-$serviceId-$v", configVersion = v, changedAt = now, changedDisplay = Time.full(now),
                actor = ChangeActor.Calvovex, actorLabel = "我们",
                summary = transport?.let { "线路 $it 换用新端口" } ?: "线路配置已更新",
                affectsPublic = false, appliedOnThisDevice = false, effectLabel = "重连后生效",
            )
            // Prepended, so the first entry is always the newest; detail and steer read it as the
            // current version.
            remote[serviceId] = listOf(change) + before
        }
    }

    /** Staff answer the most recently updated open ticket. */
    fun simulateStaffReply() {
        synchronized(lock) {
            // Uses scenario() directly, so there is no delay; with no open ticket nothing happens.
            val t = ticketMap(scenario()).values.filter { it.group == TicketGroup.Open }
                .maxByOrNull { Time.epochMs(it.updatedAt) } ?: return
            // The operator message sets the state to Replied and marks the ticket unread, which
            // raises the unread counts in tickets() and me().
            post(t, message(TicketAuthor.Operator, STAFF_REPLY, null), TicketState.Replied, unread = true)
        }
    }

    // ── helpers ──

    /** Waits like a network call (longer on the slow-network scenario) and returns the scenario. */
    private suspend fun net(): DemoScenario {
        val sc = scenario()
        // 2.5 seconds on the slow-network scenario, 150 ms otherwise.
        delay(if (sc.slowNetwork) SLOW_MS else FAST_MS)
        return sc
    }

    // Each fixture wraps its payload in a data envelope; read or decode errors propagate, and
    // callers using runCatching turn them into 404 or 422.
    private inline fun <reified T> data(name: String): T =
        apiJson.decodeFromString<DataEnvelope<T>>(source.read(name)).data

    /** The error the real API sends, read from its file. */
    private fun fail(name: String, status: Int): ApiException =
        ApiException.of(status, apiJson.decodeFromString(ApiErrorBody.serializer(), source.read(name)))

    private fun list(sc: DemoScenario): ServiceListResponse {
        val r = apiJson.decodeFromString(ServiceListResponse.serializer(), source.read("services.200.json"))
        // The empty account sees no services; count is recomputed from the adjusted list and
        // refreshedAt set to now.
        val data = if (sc.account == DemoAccount.Empty) emptyList() else r.data.map { it.steer(sc) }
        return r.copy(data = data, meta = r.meta.copy(count = data.size, refreshedAt = Time.nowIso()))
    }

    private fun detail(id: Long, sc: DemoScenario): ServiceDetail {
        // For the empty account every id is a 404, matching the empty list.
        if (sc.account == DemoAccount.Empty) throw fail("services.404.json", 404)
        val d = runCatching { data<ServiceDetail>("services.$id.200.json") }.getOrElse { throw fail("services.404.json", 404) }
        val changes = synchronized(lock) { remoteOf(id) }
        val version = changes.firstOrNull()?.configVersion ?: d.configVersion
        // Simulated changes come before the fixture's own, and the newest simulated version
        // replaces the fixture's version.
        val s = d.copy(configVersion = version, recentChanges = changes + d.recentChanges)
        // The expired account keeps the service data but forces the expired status, makes it not
        // connectable, and moves expiry into the past.
        return if (sc.account != DemoAccount.Expired) s else {
            val (at, shown) = expiredAt()
            s.copy(
                status = ServiceStatus.Expired, statusLabel = EXPIRED, statusReason = StatusReason.Expired,
                connectable = false, expiresAt = at, expiresDisplay = shown, expiresFullDisplay = Time.full(at),
            )
        }
    }

    private fun ServiceSummary.steer(sc: DemoScenario): ServiceSummary {
        // Applies the same version overlay as detail(), so list and detail report the same config
        // version.
        val version = synchronized(lock) { remoteOf(id) }.firstOrNull()?.configVersion ?: configVersion
        if (sc.account != DemoAccount.Expired) return copy(configVersion = version)
        val (at, shown) = expiredAt()
        return copy(
            status = ServiceStatus.Expired, statusLabel = EXPIRED, statusReason = StatusReason.Expired,
            connectable = false, expiresAt = at, expiresDisplay = shown, configVersion = version,
        )
    }

    /** The expired account's services ran out three days ago. */
    private fun expiredAt(): Pair<String, String> {
        // Three days before now, as an ISO time and its date display.
        val at = Time.iso(Time.nowMs() - 3 * DAY_MS)
        return at to Time.date(at)
    }

    // Caller must hold lock; a service with no simulated changes gives an empty list.
    private fun remoteOf(id: Long): List<ProfileChange> = remote[id].orEmpty()

    // A null version prints as "null": id 2 with no version on the expired account gives
    // "demo-2-null-Expired" in quotes.
    private fun tagOf(id: Long, version: Int?, sc: DemoScenario) = "\"demo-$id-$version-${sc.account.name}\""

    /** Called under [lock]. Tickets come from the files unless the scenario has none. */
    private fun ticketMap(sc: DemoScenario): MutableMap<Long, TicketDetail> = tickets ?: run {
        val map = mutableMapOf<Long, TicketDetail>()
        if (sc.tickets != DemoTickets.Empty) {
            val r = apiJson.decodeFromString(TicketListResponse.serializer(), source.read("tickets.200.json"))
            replySla = r.meta.replySla
            // Each listed ticket's detail fixture is read, with the unread flag taken from the
            // list entry.
            r.data.forEach { s -> map[s.id] = data<TicketDetail>("tickets.${s.id}.200.json").copy(unread = s.unread) }
        }
        tickets = map
        map
    }

    /** Called under [lock]. */
    private fun post(t: TicketDetail, msg: TicketMessage, state: TicketState, unread: Boolean) {
        // Does nothing when the map is not loaded. hasReport, once true, stays true, and the new
        // message sets the updated time.
        tickets?.set(t.id, t.copy(
            state = state, stateLabel = STATES.getValue(state), unread = unread,
            updatedAt = msg.createdAt, updatedDisplay = msg.createdDisplay,
            hasReport = t.hasReport || msg.report != null, messages = t.messages + msg,
        ))
    }

    /** Called under [lock]. */
    private fun message(author: TicketAuthor, content: String, reportNo: String?): TicketMessage {
        val now = Time.nowIso()
        // Taking the maximum of seq and the highest existing id keeps ids unique and rising: with
        // fixture ids up to 40 and seq 0, the next is 41.
        val last = tickets?.values?.flatMap { it.messages }?.maxOfOrNull { it.id } ?: 0L
        seq = maxOf(seq, last) + 1
        return TicketMessage(
            id = seq, author = author, authorLabel = if (author == TicketAuthor.Customer) "你" else "客服",
            createdAt = now, createdDisplay = Time.full(now), content = content.trim(),
            report = reportNo?.let { TicketReportRef(it) },
        )
    }

    // Positional arguments, so the order must follow TicketSummary's constructor.
    private fun TicketDetail.summary() = TicketSummary(
        id, number, subject, state, stateLabel, group, typeLabel, service, hasReport, unread, canReply,
        updatedAt, updatedDisplay,
    )

    private companion object {
        const val LOGIN_OK = "auth.login.200.json"
        const val FAST_MS = 150L
        const val SLOW_MS = 2_500L
        const val DAY_MS = 86_400_000L
        const val FIRST_TICKET = 7000L
        const val EXPIRED = "已到期"
        const val STAFF_REPLY = "您好，我们已收到您的问题，正在处理，请稍候。"
        // Only Waiting and Replied are mapped; getValue is used just with those two states.
        val STATES = mapOf(TicketState.Waiting to "等待回复", TicketState.Replied to "已回复")
        // Lookup by problem; a problem missing here gives a null label.
        val PROBLEMS = mapOf(
            TicketProblem.CannotConnect to "连不上", TicketProblem.Slow to "速度慢", TicketProblem.Unstable to "不稳定",
            TicketProblem.WrongRegion to "地区不对", TicketProblem.Other to "其他",
        )
    }
}
