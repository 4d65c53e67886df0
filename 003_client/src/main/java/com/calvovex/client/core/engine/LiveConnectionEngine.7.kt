package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

class LiveConnectionEngine internal constructor(
    private val probe: NetworkProbe,
    private val tunnel: SystemTunnel?,
    /** 底层连接引擎。 */
    private val core: ConnectEngine,
) : ConnectionEngine {

    private val _state: MutableStateFlow<EngineState>
    private val _events: MutableSharedFlow<EngineEvent>

    @Volatile
    private var session: Session? = null

    /** 不可变的连接会话快照：重连复用它。 */
    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,            // 多线路的编号语义（可为 null）
        val entryIpCount: Int,
    )

    /** transportId→线路编号。 */
    class Lines internal constructor(private val byId: Map<String, Int>, val numbers: List<Int>) {
        fun index(transportId: String): Int? = byId[transportId]
        val count: Int get() = numbers.size
    }

    /**
     * 自愈重连收尾：复用会话链路，刷新 info，发 Reconnected；连不回写真实环节。
     */
    private suspend fun afterReconnect(
        s: Session, prev: EngineState.Connected, r: ConnectReport,
        why: String, trigger: String,
    ) {
        val info = core.connected
        if (r.connected && info != null) {
            // 隧道未运行或端口与新业务端口不一致 → 重新启动系统隧道。
            if (tunnel != null) {
                val newPort = info.proxy.port
                val live = tunnel.runningPort
                if (live == null || newPort != live) {
                    startTun(info)
                }
            }
            // 按报告的配置版本刷新会话；当前会话仍是 s 时一并替换。
            val cur = _state.value as? EngineState.Connected ?: prev
            val s2 = sessionFor(s, r.configVersion)
            // Replace the shared session only if it is still s, so a session set by a newer
            // connect or disconnect in the meantime is not overwritten.
            if (s2 !== s && session === s) session = s2
            _state.value = connectedState(s2, info, prev.since, keep = cur)
            _events.tryEmit(EngineEvent.Reconnected(prev.target, why))
            _events.tryEmit(EngineEvent.AttemptFinished(
                recordOf(r, prev.target, s2.lines, s.request.resolved?.hops ?: emptyList(), trigger)))
        } else {
            // 连不回：标出失败环节，走 fail() 的统一出口。
            val isSvc = prev.target is ConnectTarget.Service
            val steps = if (isSvc) mutableListOf(
                Step(StepKind.ServiceStatus, StepStatus.Done),
                Step(StepKind.PickEntry), Step(StepKind.Handshake), Step(StepKind.VerifyExit),
            ) else {
                // Hop numbers start at 1.
                val hopSteps = (s.request.resolved?.hops ?: emptyList()).mapIndexed { i, h ->
                    Step(StepKind.Hop, number = i + 1, name = h.name, protocol = h.protocol)
                }
                (hopSteps + Step(StepKind.ExitLookup)).toMutableList()
            }
            val cause = causeOf(r.errorCode, isSvc, s.request.service)
            // steps is never empty (four service steps, or the hops plus ExitLookup), so this
            // clamp always yields a valid index.
            val idx = failedIndex(r, isSvc, steps.size).coerceIn(0, steps.lastIndex)
            // Every step before the failed one counts as passed; for example, idx = 2 marks steps
            // 0 and 1 Done and step 2 Fail.
            for (i in 0 until idx) steps[i] = steps[i].copy(status = StepStatus.Done)
            steps[idx] = steps[idx].copy(status = StepStatus.Fail, cause = cause)
            _events.tryEmit(EngineEvent.Disconnected(prev.target, why))
            // A failing probe summary becomes null so the failure path still completes; reports
            // without an error code fall back to NM-2402.
            fail(prev.target, steps, idx, cause, r.errorCode ?: "NM-2402",
                runCatching { probe.summary() }.getOrNull(), s.request, r)
        }
    }

    override fun applyProfile(profile: ServiceProfile) = applyProfile(profile, fetchedHere = false)

    private companion object {
        val ProfileJson = Json { ignoreUnknownKeys = true; encodeDefaults = true; classDiscriminator = "kind" }
    }
}
