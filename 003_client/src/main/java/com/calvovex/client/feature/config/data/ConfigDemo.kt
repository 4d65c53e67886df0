package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.subscription.FetchOutcome

/**
 * Demo / 真实模式的边界。
 */
interface ConfigDemo {
    /** [url] 是否匹配此 demo 的订阅来源。 */
    fun handles(url: String): Boolean

    /** 模拟订阅拉取。 */
    fun fetch(url: String): FetchOutcome

    /** 启动种子。 */
    fun seed(now: Long, proxyServiceId: String?): ConfigSeed

    /** 每节点的固定延迟覆盖。 */
    val latencyOverrides: Map<String, Int>

    /** 需模拟握手失败的节点 id。 */
    val handshakeRejected: Set<String>
}
