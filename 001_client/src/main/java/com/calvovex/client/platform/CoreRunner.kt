package com.calvovex.client.platform

import kotlinx.coroutines.flow.SharedFlow

/** Core 运行器。 */
interface CoreRunner {
    /**
     * 以 [configJson] 启动引擎，并在 [readyTimeoutMs] 内等待就绪。
     */
    suspend fun start(
        configJson: String,
        readyTimeoutMs: Long,
    ): CoreStart

    suspend fun stop()

    /** core 是否正在运行。 */
    val running: Boolean

    /**
     * As a SharedFlow, collectors receive only lines emitted while subscribed, plus any replay.
     */
    val output: SharedFlow<String>

    /** Core 进程意外退出事件流。 */
    val unexpectedExits: SharedFlow<CoreExit>

    suspend fun check(configJson: String): String?

    /** 引擎运行期的 core 侧配置（TUN/自动选网卡/RuleSet 目录）。 */
    val setup: CoreSetup
}
