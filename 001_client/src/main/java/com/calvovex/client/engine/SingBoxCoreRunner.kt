/*
 * Adapts a SingBoxRunner to the CoreRunner interface. Construction connects the runner's line
 * callback and unexpected-exit callback to two shared flows, so collectors get log lines and exit
 * events without the runner waiting on them. start parses the config text, takes the Clash API
 * port and secret from it, and turns the runner's result into a CoreStart. check parses the config
 * the same way and runs it on the IO dispatcher.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.net.ClashApi
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.engine.runner.StartResult
import com.calvovex.client.platform.CoreExit
import com.calvovex.client.platform.CoreRunner
import com.calvovex.client.platform.CoreSetup
import com.calvovex.client.platform.CoreStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * [CoreRunner] 的 sing-box 实现，薄包装 [SingBoxRunner]：把日志行 / 意外退出转发成流。
 * 退出码在 ≥128 时记为被系统终止，否则记为错误。
 */
class SingBoxCoreRunner(
    val runner: SingBoxRunner,
    override val setup: CoreSetup = CoreSetup(false, false, null),
) : CoreRunner {

    /**
     * Holds up to 4096 lines that no collector has taken yet. When the buffer is full, the oldest
     * lines are dropped, so tryEmit never suspends and a slow collector loses early log output
     * instead of holding up the core.
     */
    private val _output = MutableSharedFlow<String>(
        extraBufferCapacity = 4096,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val output: SharedFlow<String> = _output.asSharedFlow()

    /**
     * With no replay, any exit emitted while nothing is collecting is not delivered to collectors
     * that start later.
     */
    private val _exits = MutableSharedFlow<CoreExit>(extraBufferCapacity = 16)
    override val unexpectedExits: SharedFlow<CoreExit> = _exits.asSharedFlow()

    init {
        runner.onLine = { _output.tryEmit(it) }
        // Example: code 137 gives KilledBySystem, while code 1 or a null code gives Error. The
        // message field is always null here.
        runner.onUnexpectedExit { code ->
            val reason = if (code != null && code >= 128) CoreExit.Reason.KilledBySystem else CoreExit.Reason.Error
            _exits.tryEmit(CoreExit(reason, null, code))
        }
    }

    override val running: Boolean get() = runner.running

    override suspend fun start(configJson: String, readyTimeoutMs: Long): CoreStart {
        // If the text is valid JSON but not an object, the cast throws instead of returning
        // Failed.
        val json = com.calvovex.client.engine.configJson.parseToJsonElement(configJson) as JsonObject
        val (port, secret) = clashOf(json)
        val clash = ClashApi(port, secret)
        // On failure, the runner's message comes first, then its captured last lines, all joined
        // by newlines under code NM-2402.
        return when (val r = runner.start(json, clash, readyTimeoutMs)) {
            is StartResult.Started -> CoreStart.Started
            is StartResult.Failed ->
                CoreStart.Failed("NM-2402", (listOf(r.message) + r.lastLines).joinToString("\n"))
        }
    }

    override suspend fun stop() {
        runner.shutdown()
    }

    override suspend fun check(configJson: String): String? =
        withContext(Dispatchers.IO) {
            val json = com.calvovex.client.engine.configJson.parseToJsonElement(configJson) as JsonObject
            runner.check(json)
        }
}
