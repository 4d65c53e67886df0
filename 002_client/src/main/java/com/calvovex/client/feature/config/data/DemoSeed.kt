/*
 * Assembles the demo's first-load ConfigSeed from bundled subscription data. One subscription is
 * fetched successfully, and its parsed nodes, user info and rules go into its SubRecord. The other
 * subscription's nodes come from parsing bundled YAML, while its fetch supplies only the failure
 * text and HTTP status. Every timestamp is an offset back from `now`. Parsed nodes become
 * NodeRecords through `records`, with ids that depend only on order.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.subscription.FetchOutcome

/**
 * 演示版首次加载的配置种子：Lumen（正常）与兴桥（403 失败、自动更新已暂停）两个订阅、
 * 三个自建节点、一条「自建节点 → 代理服务」路由，以及按 server 的演示延迟。
 */
object DemoSeed {
    /**
     * Milliseconds per hour; DAY is 86,400,000.
     */
    private const val HOUR = 3_600_000L
    private const val DAY = 24 * HOUR

    /** 按 server 固定的演示延迟（FakeConnectionEngine 按 hop.server 查）。 */
    val latencyOverrides: Map<String, Int> = mapOf(
        "jp01.lumen.example" to 46,
        "jp02.lumen.example" to 52,
        "hk01.lumen.example" to 38,
        "sg01.lumen.example" to 71,
    )

    /** 检测时模拟握手被拒的 server。 */
    val handshakeRejected: Set<String> = setOf("us02.lumen.example")

    /**
     * `now` is in epoch milliseconds. All added/attempt/success times are set before it, so the
     * data looks aged at load time. A null proxyServiceId yields no chain.
     */
    fun build(now: Long, proxyServiceId: String?): ConfigSeed {
        // The `as` cast throws ClassCastException if this demo fetch returns anything but Success.
        // When the meta has no user info, upload, download, total and expire stay null.
        val lumen = DemoSubscriptions.fetch(DemoSubscriptions.LUMEN_URL) as FetchOutcome.Success
        val info = lumen.meta.userInfo
        val lumenSub = SubRecord(
            id = "s-lumen", name = lumen.meta.title ?: "Lumen", url = DemoSubscriptions.LUMEN_URL,
            intervalHours = lumen.meta.updateIntervalHours, addedAt = now - 12 * DAY,
            lastAttemptAt = now - 2 * HOUR, lastSuccessAt = now - 2 * HOUR, format = lumen.result.format.name,
            upload = info?.upload, download = info?.download, total = info?.total, expire = info?.expire,
            ruleCount = lumen.result.ruleCount,
        )
        // 兴桥：以前拉成功过（节点还在），现在连续 403，自动更新已停。
        val xingqiao = Importer.parse(DemoSubscriptions.xingqiaoYaml())
        // This fetch is expected to fail. Only its message and httpStatus are used, and the nodes
        // and rule count come from the parse above.
        val denied = DemoSubscriptions.fetch(DemoSubscriptions.XINGQIAO_URL) as FetchOutcome.Failure
        val xingqiaoSub = SubRecord(
            id = "s-xingqiao", name = "兴桥", url = DemoSubscriptions.XINGQIAO_URL, intervalHours = 24,
            addedAt = now - 40 * DAY, lastAttemptAt = now - HOUR, lastSuccessAt = now - 3 * DAY,
            lastError = denied.message, lastHttpStatus = denied.httpStatus, failures = 3,
            format = xingqiao.format.name, ruleCount = xingqiao.ruleCount,
        )
        // Self-built nodes carry a null subscription id and are dated five days back.
        val own = records(Importer.parse(DemoSubscriptions.BOARD20_LINKS), "n-own-", null, now - 5 * DAY)
        // The chain's first hop is the last self-built node and the second is the given service;
        // own.last() throws if the parsed links produce no nodes.
        val chains = if (proxyServiceId == null) emptyList() else listOf(
            ChainRecord(
                "c-demo", "自建中转", listOf(HopRef.Node(own.last().id), HopRef.Service(proxyServiceId)),
                now - 5 * DAY, autoName = false,
            ),
        )
        // Nodes are ordered: first subscription, then second, then self-built. Rules are keyed by
        // each subscription's id.
        return ConfigSeed(
            nodes = records(lumen.result, "n-lumen-", lumenSub.id, lumenSub.addedAt) +
                records(xingqiao, "n-xq-", xingqiaoSub.id, xingqiaoSub.addedAt) + own,
            subs = listOf(lumenSub, xingqiaoSub),
            chains = chains,
            prefs = ConfigPrefs(seeded = true),
            rules = mapOf(lumenSub.id to SubRules.of(lumen.result), xingqiaoSub.id to SubRules.of(xingqiao)),
        )
    }

    /** 固定 id（前缀 + 序号），让演示数据每次都一样。 */
    private fun records(r: ImportResult, prefix: String, subId: String?, addedAt: Long): List<NodeRecord> =
        r.nodes.mapIndexed { i, e -> NodeCodec.record(e.node, prefix + (i + 1), subId, addedAt) }
}
