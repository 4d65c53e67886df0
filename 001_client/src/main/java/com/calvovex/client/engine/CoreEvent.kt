package com.calvovex.client.engine

import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.select.AppliedVia
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.platform.CoreExit

/**
 * 引擎发出的事件。
 */
sealed interface CoreEvent {
    /**
     * Every event here is a data class under a sealed interface, so an exhaustive when must handle
     * each one. step and outcome are required; ms, errorCode and note default to null.
     */
    data class StepChanged(
        val step: Step,
        val outcome: StepOutcome?,
        /** 这一步花了多少毫秒 */
        val ms: Long? = null,
        /** 失败点的错误码，可空 */
        val errorCode: String? = null,
        val note: String? = null,
    ) : CoreEvent

    // 一条候选的最终结果。
    data class AttemptDone(val attempt: AttemptReport) : CoreEvent

    /**
     * Wraps the whole RefreshReport rather than single fields.
     */
    data class ProfileRefreshed(val report: RefreshReport) : CoreEvent

    // 候选切换：带出被丢的候选和顶上的候选。
    data class Fallback(val from: Candidate, val to: Candidate) : CoreEvent

    data class RoutingChanged(val routing: RoutingApplied) : CoreEvent

    // 逐跳事件：第 index 跳的建连结果。ok=true 表示该跳已成功建立；ok=false 带错误码和 error。
    data class HopChecked(
        val index: Int,
        val ok: Boolean,
        val latencyMs: Long?,
        val errorCode: String?,
        val error: String?,
    ) : CoreEvent

    // 候选已连通。
    data class Connected(val info: ConnectedInfo) : CoreEvent

    // 引擎整套流程走完了。
    data class Finished(val report: ConnectReport) : CoreEvent

    // 会话中断 / 恢复。
    data class Disconnected(val reason: String) : CoreEvent
    /**
     * Unlike Disconnected, this carries the ConnectedInfo of the restored session along with the
     * reason.
     */
    data class Reconnected(val reason: String, val info: ConnectedInfo) : CoreEvent

    // core 进程退出。code 为退出码，reason 见 CoreExit.Reason。
    data class CoreExited(
        val code: Int?,
        val lastLines: List<String>,
        val reason: CoreExit.Reason = CoreExit.Reason.Error,
    ) : CoreEvent

    // 描述档已应用。via 为应用方式，tookMs 为耗时。
    data class ProfileApplied(val configVersion: Int, val via: AppliedVia, val tookMs: Long?) : CoreEvent

    // 该 config 版本未应用，why 为原因。
    data class ProfileUpdatePending(val configVersion: Int, val why: String) : CoreEvent
}
