package com.calvovex.client.engine

import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.platform.CoreRunner
import com.calvovex.client.platform.CoreStart
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 检测用的核心供给：每次检测起一只临时代理 core，**检测完即关**。busy 守卫拦连着时的检测；
 * 临任务与主连接（[connectRunner]）的起停同用 [startStop] 串行，撞不上。
 *
 * 与连接共用同一 [runner]（connectRunner 在其上加 epoch），故 [sharesConnectionCore] = true。
 */
class TunnelCheckCores(
    internal val runner: CoreRunner,                    // 连接与临任务共用的 runner
    private val busy: () -> Boolean = { runner.running },
    private val readyTimeoutMs: Long = 10_000,
) : CheckCores {
    private val queue = Mutex()                        // 检测任务串行排队，绝无并行堆积
    internal val startStop = Mutex()                   // 连接与临任务的启/停串行
    @Volatile internal var epoch = 0L

    /**
     * 连接用的 runner：委托给外层 runner，仅在每次 start 前 bump epoch。
     * stop 不 bump；epoch 只增不减。
     */
    val connectRunner: CoreRunner = object : CoreRunner by runner {
        override suspend fun start(configJson: String, readyTimeoutMs: Long): CoreStart {
            // The bump and the start hold the same lock as a check's epoch bump and stop, so a check
            // that started earlier sees a newer epoch and leaves this core running, and one that
            // begins meanwhile sees busy().
            return startStop.withLock { epoch += 1; runner.start(configJson, readyTimeoutMs) }
        }
    }

    // 与连接共用 runner→原样透传。
    override val setup get() = runner.setup
    // 与连接共用同一 runner。
    override val sharesConnectionCore get() = true

    override suspend fun <T> withCore(
        configJson: String,
        block: suspend (log: CoreLogBuffer, startErr: String?) -> T,
    ): T = queue.withLock {
        // startErr：自起本 core 失败时的消息回传给 block；null=启成。
        if (busy()) return block(CoreLogBuffer(), BUSY)   // 连着时：快速失败，不起 core

        val log = CoreLogBuffer()
        coroutineScope {
            // UNDISPATCHED runs the collector up to its first suspension right away, so it
            // subscribes before runner.start is called.
            val pump = launch(start = CoroutineStart.UNDISPATCHED) { runner.output.collect { log.add(it) } }
            // 泵订阅先于 start，避免漏掉首批输出；随后 bump epoch。
            val mine = startStop.withLock { if (busy()) null else { epoch += 1; epoch } }   // 与 connectRunner 同 Mutex 串行，永不并行
            if (mine == null) { pump.cancel(); return@coroutineScope block(CoreLogBuffer(), BUSY) }
            try {
                // Any result other than Failed gives null, meaning the core started.
                val startErr = (runner.start(configJson, readyTimeoutMs) as? CoreStart.Failed)?.message
                block(log, startErr)
            } finally {
                // 关 core 须跑完：withContext(NonCancellable) 令取消不打断 stop()。
                // epoch 闸：若期间连接起了新 core（其 start 自增 epoch）→ 不关它；
                // epoch 仍 == mine → 照常 stop。
                withContext(NonCancellable) { startStop.withLock { if (epoch == mine) runner.stop() } }
                // coroutineScope waits for its children, so the pump must be cancelled or withCore
                // would not return while output keeps collecting.
                pump.cancel()
            }
        }
    }

    companion object { const val BUSY = "连着的时候测不了，先断开再测" }
}
