package com.calvovex.client.core.engine

import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.platform.CoreRunner

/**
 * 引擎的 live 核心依赖包：runner + net + platform + checker，以及可选的 TUN 入口、隧道发送、直连探测、核心日志与关停。
 *
 * @property warn 注入者回灌的降级告警；默认 no-op。
 * @property stopNow 由注入者接线的关停；默认 null。
 */
class LiveCore(
    val runner: CoreRunner,
    val net: CoreNet,
    val platform: PlatformOptions,
    val checker: CoreChecker,
    val prepare: () -> Boolean = { true },
    val systemTunnel: SystemTunnel? = null,
    val isMainThread: () -> Boolean = { false },
    val warn: (String) -> Unit = {},
    val tunnelSender: TunnelSender? = null,
    val directSite: (suspend (String) -> SiteResult)? = null,
    val coreLog: CoreLogBuffer? = null,
    val stopNow: (() -> Unit)? = null,
)
