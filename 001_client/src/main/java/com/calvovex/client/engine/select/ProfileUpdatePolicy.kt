/*
 * Decides what a live connection should do when a new profile arrives, by running the combo in use
 * through a fixed sequence of checks. The first failing check returns Reconnect with its reason,
 * so the order decides which reason is reported. Cheap membership checks run before the full
 * Planner.plan pass, and the comparison with the old profile comes near the end.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.profile.ConnectProfile

/**
 * 资料更新后的动作，纯规则：眼前这条路没坏就继续用；坏了才重连。
 */
object ProfileUpdatePolicy {

    sealed interface Decision {
        data object Idle : Decision
        data object KeepConnection : Decision
        data class Reconnect(val why: String) : Decision
    }

    /**
     * connected=false 或没有正在用的组合就谈不上"重连"，恒 Idle。
     * 眼下接着用：自己还在新资料里（线路、入口都没下架，规则也没停用）、还能被规划器拿出来、
     * 线路的端口和凭据没变、服务还能用。没有旧资料可比就重连。
     */
    fun decide(
        connected: Boolean,
        inUse: Combo?,
        old: ConnectProfile?,
        new: ConnectProfile,
        ctx: PlanContext = PlanContext(),
    ): Decision {
        if (!connected || inUse == null) return Decision.Idle
        val entry = new.entry(inUse.entryId)
            ?: return Decision.Reconnect("入口停用了")
        if (inUse.address !in entry.ipv4 && inUse.address !in entry.ipv6) {
            return Decision.Reconnect("入口换了 IP")
        }
        if (inUse.transportId !in entry.transportIds) {
            return Decision.Reconnect("这个入口上不再开这条线路")
        }
        val transport = new.transport(inUse.transportId)
            ?: return Decision.Reconnect("线路停用了")
        // 按国家/ASN 命中的第一条规则
        val rule = new.selection.rules.firstOrNull { it.matches(ctx.country, ctx.asn) }
        // Only the first matching rule counts; with no match, rule is null and both checks are
        // skipped, since null == true is false.
        if (rule?.disabledEntries?.contains(inUse.entryId) == true) {
            return Decision.Reconnect("规则停用了这个入口")
        }
        if (rule?.disabledTransports?.contains(inUse.transportId) == true) {
            return Decision.Reconnect("规则停用了这条线路")
        }
        // 入口、线路都在：纯规划重跑一次，看正在用的组合还选不选得出来
        val replanned = Planner.plan(new, ctx)
        // Matching uses Combo equality, not just the entry and transport ids.
        if (replanned.candidates.none { it.combo == inUse }) {
            return Decision.Reconnect("正在用的组合现在不能选了")
        }
        // A null old profile, or one that lacks this transport, also forces a reconnect, so the
        // first profile ever received never keeps a connection.
        val before = old?.transport(inUse.transportId)
            ?: return Decision.Reconnect("没有旧资料可比")
        // 线路的端口或凭据换了 = 眼前这条路自己塌了，得重起。
        if (before.rev != transport.rev
            || before.outbound != transport.outbound
            || before.outboundSection != transport.outboundSection) {
            return Decision.Reconnect("线路的端口或凭据变了")
        }
        if (!new.access.connectable) {
            return Decision.Reconnect("服务现在不能用")
        }
        return Decision.KeepConnection
    }
}
