package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.platform.AppLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

class LiveConnectionEngine(
    private val lifecycle: AppLifecycle,
) : ConnectionEngine {

    private val _state = MutableStateFlow<EngineState>(EngineState.Disconnected)

    private fun checkRecord(
        target: ConnectTarget,
        p: ServiceProfile,
        lines: Lines,
        attempts: List<AttemptReport>,
        usable: Boolean,
        exit: String?,
        started: Long,
    ): AttemptRecord {
        val anyFail = attempts.any { !it.ok && !it.skipped }
        val firstError = when {
            // When unusable, the error is the first non-skipped failure's code, falling back to
            // "NM-2101" if there is none or it has no code.
            !usable -> attempts.firstOrNull { !it.ok && !it.skipped }?.errorCode ?: "NM-2101"
            // A usable result with some failed attempts still reports "NM-2106" while success
            // stays true.
            anyFail -> "NM-2106"
            else -> null
        }
        return AttemptRecord(
            target = target, startedAtMs = started, finishedAtMs = Time.nowMs(),
            success = usable, profileVersion = p.version,
            failedStep = if (usable) null else StepKind.PickEntry,
            errorCode = firstError,
            probes = attempts.filter { !it.skipped }.map { probeOf(it, lines, isService = true) },
            expectedExitIp = p.expectedExitIp.takeIf { it.isNotBlank() },
            observedExitIp = exit,
            connectTrigger = triggerOf(ConnectWhy.Check),
        )
    }

    /**
     * If the power-saving query throws, the device is treated as not power saving.
     */
    private fun powerSaving(): Boolean = runCatching { lifecycle.isPowerSaving() }.getOrDefault(false)

    private fun inForeground(): Boolean = lifecycle.foreground.value

    private fun runShow(target: ConnectTarget, steps: List<Step>, current: Int) {
        // toList() snapshots the steps, so later changes to the caller's list don't alter the
        // emitted state.
        _state.value = EngineState.Connecting(target, steps.toList(), current)
    }

    private fun onBlockingCall(warn: (String) -> Unit, what: String) =
        warn("主线程上做了阻塞的网络调用：$what")

    private class Session(val request: ConnectRequest, val lines: Lines?, val entryIpCount: Int)

    class Lines(private val byId: Map<String, Int>, val numbers: List<Int>) {
        val count: Int get() = numbers.size
        fun index(transportId: String): Int? = byId[transportId]
    }

    private companion object {
        /**
         * Default values are written out and null fields are omitted.
         */
        val ProfileJson = Json {
            encodeDefaults = true
            explicitNulls = false
        }
    }
}
