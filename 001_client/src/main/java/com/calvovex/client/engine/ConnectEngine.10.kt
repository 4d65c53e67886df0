package com.calvovex.client.engine

import com.calvovex.client.engine.config.BuiltConfig
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.CoreProber
import kotlinx.coroutines.flow.MutableStateFlow

class ConnectEngine @JvmOverloads constructor(
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Off)

    companion object

    /** 一次连接过程中的步骤、尝试和重拉资料记录。 */
    inner class Recorder(private val startedAt: Long) {
        /**
         * Guards the three report lists. Read them only under this lock, and copy them there, as
         * report() and withRefresh() do.
         */
        private val lock = Any()
        private val mutableSteps = mutableListOf<StepReport>()
        private val mutableAttempts = mutableListOf<AttemptReport>()
        private val mutableRefreshes = mutableListOf<RefreshReport>()
        var retries = 0
        private val began = hashMapOf<Step, Long>()

        /**
         * These getters return the live backing lists, not copies.
         */
        val steps: List<StepReport> get() = mutableSteps
        val attempts: List<AttemptReport> get() = mutableAttempts
        val refreshes: List<RefreshReport> get() = mutableRefreshes

        fun start(step: Step, subject: String) {
            began[step] = clock()
            _status.value = CoreStatus.Connecting(subject, step)
            emit(CoreEvent.StepChanged(step, null))
        }

        fun end(step: Step, outcome: StepOutcome, code: String? = null, note: String? = null, ms: Long? = null) {
            // An explicit ms wins. Otherwise it is the time since start() for this step, or null
            // if start() was never called for it.
            val elapsed = ms ?: began[step]?.let { clock() - it }
            synchronized(lock) {
                mutableSteps.add(
                    StepReport(
                        step = step.wire,
                        outcome = outcome.wire,
                        durationMs = elapsed,
                        errorCode = code,
                        note = note,
                    ),
                )
            }
            emit(CoreEvent.StepChanged(step, outcome, elapsed, code, note))
        }

        fun attempt(a: AttemptReport) {
            synchronized(lock) { mutableAttempts.add(a) }
            emit(CoreEvent.AttemptDone(a))
        }

        fun refresh(r: RefreshReport) {
            synchronized(lock) { mutableRefreshes.add(r) }
            // retries counts profile refreshes, one per refresh() call, not connection attempts.
            retries++
            emit(CoreEvent.ProfileRefreshed(r))
        }

        /** 把失败说成自然语言时，把重拉资料这件事说进去。 */
        fun withRefresh(note: String): String {
            // Only the latest refresh is described. With no refresh recorded, the note comes back
            // unchanged.
            val r = synchronized(lock) { this.refreshes.lastOrNull() } ?: return note
            val what = when (r.result) {
                "changed" -> "连接资料更新了（${r.fromVersion} → ${r.toVersion}），用新的重连"
                "not_modified" -> "重拉了连接资料，没变"
                else -> "重拉连接资料没成功"
            }
            // For example, "timeout" becomes "timeout；重拉了连接资料，没变".
            return "$note；$what"
        }

        fun report(
            subject: String,
            trigger: String,
            result: String,
            serviceId: Long? = null,
            configVersion: Int? = null,
            profileSource: String? = null,
            uiStep: String? = null,
            failedPhase: String? = null,
            errorCode: String? = null,
            coreError: CoreErrorReport? = null,
            inUse: InUseReport? = null,
            exit: ExitReport? = null,
            latencyMs: Long? = null,
            routing: RoutingApplied? = null,
        ): ConnectReport {
            val elapsed = clock() - startedAt
            // Each list is snapshotted under its own lock acquisition. A record added between
            // these lines can appear in a later list but not an earlier one.
            val stepList = synchronized(lock) { steps.toList() }
            val attemptList = synchronized(lock) { attempts.toList() }
            val refreshList = synchronized(lock) { refreshes.toList() }
            return ConnectReport(
                startedAt = Times.iso(startedAt),
                triggeredBy = subject,
                serviceId = serviceId,
                configVersion = configVersion,
                profileSource = profileSource,
                trigger = trigger,
                result = result,
                uiStep = uiStep,
                failedPhase = failedPhase,
                errorCode = errorCode,
                coreError = coreError,
                elapsedMs = elapsed,
                retries = retries,
                steps = stepList,
                attempts = attemptList,
                inUse = inUse,
                exitPublic = exit,
                profileRefreshes = refreshList,
                latencyMs = latencyMs,
                routing = routing,
            )
        }
    }

    /**
     * Per-connection state. The var fields are replaced as the connection progresses and the
     * profile is refetched.
     */
    private class Session(
        val subject: String,
        val local: LocalAccess,
        val clash: ClashClient,
        val built: BuiltConfig,
        val latencyUrl: String,
        val keep: Set<String>,
        val prober: CoreProber,
        var info: ConnectedInfo,
        var request: ServiceRequest? = null,
        /** 最新的连接资料。 */
        var profile: ConnectProfile? = null,
        var etag: String? = null,
        var inUse: Candidate? = null,
        /** 本会话的多跳请求。 */
        val hops: HopsRequest? = null,
    )
}
