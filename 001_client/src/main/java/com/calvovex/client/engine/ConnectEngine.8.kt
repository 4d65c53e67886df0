package com.calvovex.client.engine

import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.HttpFailure
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.AppliedVia
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConnectEngine(
    private val net: CoreNet,
    internal val clock: () -> Long,
    private val mutex: Mutex = Mutex(),
    private val _status: MutableStateFlow<CoreStatus>,
    internal val log: CoreLogBuffer,
) {
    @Volatile
    private var session: Session? = null

    @Volatile
    private var pending: ServiceRequest? = null

    /**
     * 静默升级 :在连着时到货 profile,按 [com.calvovex.client.engine.select.ProfileUpdatePolicy] 决策。
     * KeepConnection → 只换 session 里的资料,无需复连;Reconnect → 仅当调用方传 [canReconnectNow]=true 时真重连,
     * 否则或重连失败时挂一条 pending;用户点 [applyPending] 时再做重连。
     */

    suspend fun applyProfile(
        profile: ConnectProfile,
        etag: String?,
        canReconnectNow: Boolean = true,
        onReport: (ConnectReport) -> Unit = {},
    ): AppliedVia? {
        val sess = session
        val connectedHere = sess?.profile?.serviceId == profile.serviceId
        // Without network details from the session, the plan context carries only the current
        // time.
        val ctx = sess?.request?.net?.let { n ->
            com.calvovex.client.engine.select.PlanContext(
                userCountry = n.country,
                userAsn = n.asn,
                hasIpv6 = n.ipv6Ok,
                now = clock(),
            )
        } ?: com.calvovex.client.engine.select.PlanContext(now = clock())
        val decision = com.calvovex.client.engine.select.ProfileUpdatePolicy.decide(
            connectedHere,
            sess?.inUse?.combo,
            sess?.profile,
            profile,
            ctx,
        )
        return when (decision) {
            is com.calvovex.client.engine.select.ProfileUpdatePolicy.Decision.Idle -> {
                emit(CoreEvent.ProfileApplied(profile.configVersion, AppliedVia.IDLE, null))
                AppliedVia.IDLE
            }
            is com.calvovex.client.engine.select.ProfileUpdatePolicy.Decision.KeepConnection -> {
                // Session is read again under the lock because it may have changed or gone since
                // it was read at the start; with no session this does nothing.
                mutex.withLock {
                    session?.let {
                        it.profile = profile
                        it.etag = etag
                        it.request = it.request?.copy(profile = profile, profileEtag = etag)
                        it.info = it.info.copy(configVersion = profile.configVersion)
                        _status.value = CoreStatus.Connected(it.info)
                    }
                }
                emit(CoreEvent.ProfileApplied(profile.configVersion, AppliedVia.NO_RECONNECT, null))
                AppliedVia.NO_RECONNECT
            }
            is com.calvovex.client.engine.select.ProfileUpdatePolicy.Decision.Reconnect -> {
                // This assumes Reconnect comes only with a live session that holds a request;
                // otherwise it throws.
                val base = sess!!.request!!
                val req = base.copy(
                    profile = profile, profileEtag = etag,
                    mode = "fresh", reason = "config_update",
                )
                if (!canReconnectNow) {
                    pending = req
                    emit(CoreEvent.ProfileUpdatePending(profile.configVersion, decision.why))
                    null
                } else {
                    val t0 = clock()
                    val rep = connectService(req)
                    onReport(rep)
                    if (rep.connected) {
                        pending = null
                        // Dwell is the clock time the reconnect took, measured from just before it
                        // started.
                        val dwell = clock() - t0
                        emit(CoreEvent.ProfileApplied(profile.configVersion, AppliedVia.AUTO_RECONNECT, dwell))
                        AppliedVia.AUTO_RECONNECT
                    } else {
                        // A failed automatic reconnect is kept as a pending request marked "user",
                        // so applyPending can retry it later.
                        pending = req.copy(reason = "user")
                        emit(CoreEvent.ProfileUpdatePending(profile.configVersion, "用新资料重连没成功"))
                        null
                    }
                }
            }
        }
    }

    /** 用户确认后用挂起的请求重连；连上才清掉 pending。 */

    suspend fun applyPending(
        onReport: (ConnectReport) -> Unit = {},
    ): AppliedVia? {
        val req = pending ?: return null
        val t0 = clock()
        val rep = connectService(req.copy(reason = "user"))
        onReport(rep)
        // On failure pending is kept, so the user can try again.
        if (!rep.connected) return null
        pending = null
        val dwell = clock() - t0
        emit(CoreEvent.ProfileApplied(req.profile.configVersion, AppliedVia.USER_TAP, dwell))
        return AppliedVia.USER_TAP
    }

    val hasPendingUpdate: Boolean
        get() = pending != null

    /**
     * 经当前会话的本地代理验活站点 :[site] 给 "host" 或 "https://host/path";超时 timeoutMs。
     * 失败归因 dns_failed/timeout/blocked/error。
     */
    suspend fun testSite(site: String, timeoutMs: Long = 8_000): SiteCheck {
        val sess = session ?: return SiteCheck(site, "error", err = "没连着")
        val url = if (site.contains("://")) site else "https://$site"
        return try {
            val r = net.fetch(
                com.calvovex.client.engine.net.NetRequest(
                    url = url, timeoutMs = timeoutMs, via = via(sess.local.proxy), attempts = 1, resetStream = true,
                ),
            )
            SiteCheck(site, "ok", httpStatus = r.status, firstByteMs = r.firstByteMs)
        } catch (c: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops, instead of turning into an
            // "error" result; this catch has to stay ahead of the general Exception catch.
            throw c
        } catch (f: HttpFailure) {
            // Only the newest ERROR log line from the last timeoutMs plus one second is read; with
            // the default 8000 ms that window reaches back 9000 ms from now.
            val msg = log.since(clock() - timeoutMs - 1000).findLast { it.level == "ERROR" }?.text.orEmpty().lowercase()
            val res = when {
                // A timeout wins over every other cause, even when the log also mentions a failed
                // lookup.
                f.timedOut -> "timeout"
                msg.contains("no such host") || msg.contains("lookup") -> "dns_failed"
                f.socksReply == 4 -> "dns_failed"
                (f.cause?.toString() ?: "").lowercase().contains("reset") -> "blocked"
                else -> "error"
            }
            SiteCheck(site, res, err = f.stage)
        } catch (e: Exception) {
            SiteCheck(site, "error", err = e.message)
        }
    }

}
