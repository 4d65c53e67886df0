/*
 * Turns a parsed ProxyNode into text that a user can confirm without seeing any credential.
 * schemeOf and securityOf supply the protocol and TLS/Reality labels, and summary joins them with
 * the address. credentialsOf decides which secret categories a protocol carries, and it lists
 * optional ones only when the node sets them. lines builds the preview rows from summary,
 * credentialsOf and the node's Reality settings, always starting with the node row and ending with
 * the subscription row, and text renders those rows as "label：value".
 */
package com.calvovex.client.importer.mask

import com.calvovex.client.importer.model.AnyTlsConfig
import com.calvovex.client.importer.model.HttpConfig
import com.calvovex.client.importer.model.Hysteria2Config
import com.calvovex.client.importer.model.HysteriaConfig
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.ShadowsocksConfig
import com.calvovex.client.importer.model.SocksConfig
import com.calvovex.client.importer.model.TrojanConfig
import com.calvovex.client.importer.model.TuicConfig
import com.calvovex.client.importer.model.VlessConfig
import com.calvovex.client.importer.model.VmessConfig
import com.calvovex.client.importer.model.WireGuardConfig
import com.calvovex.client.importer.text.Hosts

/**
 * 导入阶段展示给用户确认的内容里，把每个密钥字段遮蔽。只暴露结构（协议 / 地址形状 / 是否用 TLS），
 * 绝不暴露凭据值。
 *
 * 地址不整段露：IPv4 留头两段（如 5.6.***.***），IPv6 留头两组，域名留首末标签（a.***.com），端口丢弃。
 */
object Masker {

    fun maskHost(host: String): String = when {
        Hosts.isIpv4(host) -> host.split('.').let { "${it[0]}.${it[1]}.***.***" }
        Hosts.isIpv6(host) -> host.split(':').filter { it.isNotEmpty() }.take(2).joinToString(":") + ":***"
        else -> host.split('.').let {
            if (it.size == 1) "***" else if (it.size <= 2) "***.${it.last()}" else "${it.first()}.***.${it.last()}"
        }
    }

    /**
     * This when has no else, so it compiles only while it covers every config type; a new config
     * type must get a case here, and also in secretOf and credentialsOf.
     */
    fun schemeOf(node: ProxyNode): String = when (val c = node.config) {
        is VlessConfig -> "vless"
        is VmessConfig -> "vmess"
        is TrojanConfig -> "trojan"
        is ShadowsocksConfig -> "ss"
        is Hysteria2Config -> "hysteria2"
        is HysteriaConfig -> "hysteria"
        is TuicConfig -> "tuic"
        is AnyTlsConfig -> "anytls"
        is SocksConfig -> "socks5"
        is HttpConfig -> if (c.tls != null) "https" else "http"
        is WireGuardConfig -> "wireguard"
    }

    /**
     * Without TLS this returns null, and summary then leaves that segment out; a Reality block
     * takes precedence over plain TLS.
     */
    private fun securityOf(node: ProxyNode): String? {
        val tls = node.tls ?: return null
        return if (tls.reality != null) "Reality" else "TLS"
    }

    /**
     * 卡片摘要：协议 · 地址 · 第三段（为空则省略）。默认地址显示 host:port，第三段显示安全方式。
     *
     *  - [maskAddress]：地址改用 [maskHost] 打码
     *  - [secretNote]：把"安全方式"换成"<字段>已遮住"
     */
    fun summary(node: ProxyNode, secretNote: Boolean = false, maskAddress: Boolean = false): String {
        // Only server is masked, so the port disappears whenever maskAddress is set.
        val addr = if (maskAddress) maskHost(node.server) else node.hostPort
        // With secretNote the security label is replaced, not appended. If secretOf returns null,
        // for example for a SOCKS node with no username or password, the third segment is left out
        // entirely. A VLESS node with Reality gives "vless · host:port · UUID已遮住".
        val third = if (secretNote) secretOf(node)?.let { "${it}已遮住" } else securityOf(node)
        return listOfNotNull(schemeOf(node), addr, third).joinToString(" · ")
    }

    /** 这个协议里被遮住的敏感字段的叫法；没有密钥字段时返 null。 */
    fun secretOf(node: ProxyNode): String? = when (val c = node.config) {
        is VlessConfig, is VmessConfig -> "UUID"
        is TuicConfig -> "UUID 和密码"
        is WireGuardConfig -> "密钥"
        // socks/http 的用户名密码是可选字段，没有凭据时不提示
        is SocksConfig, is HttpConfig -> if (credentialsOf(node).isEmpty()) null else "账号密码"
        is HysteriaConfig -> if (c.auth != null) "密码" else if (c.obfs != null) "混淆密码" else null
        is TrojanConfig, is ShadowsocksConfig, is Hysteria2Config, is AnyTlsConfig -> "密码"
    }

    /**
     * 逐协议该出现的密钥字段类别；可选字段只在节点里确实有值时才列出。
     */
    private fun credentialsOf(node: ProxyNode): List<MaskedField> = when (val c = node.config) {
        is VlessConfig -> listOf(MaskedField.UUID)
        is VmessConfig -> listOf(MaskedField.UUID)
        is TrojanConfig -> listOf(MaskedField.PASSWORD)
        is ShadowsocksConfig -> listOf(MaskedField.PASSWORD)
        is Hysteria2Config -> listOfNotNull(
            MaskedField.PASSWORD,
            MaskedField.OBFS_PASSWORD.takeIf { c.obfsPassword != null },
        )
        is HysteriaConfig -> listOfNotNull(
            MaskedField.PASSWORD.takeIf { c.auth != null },
            MaskedField.OBFS_PASSWORD.takeIf { c.obfs != null },
        )
        is TuicConfig -> listOf(MaskedField.UUID, MaskedField.PASSWORD)
        is AnyTlsConfig -> listOf(MaskedField.PASSWORD)
        is SocksConfig -> listOfNotNull(
            MaskedField.USERNAME.takeIf { c.username != null },
            MaskedField.PASSWORD.takeIf { c.password != null },
        )
        is HttpConfig -> listOfNotNull(
            MaskedField.USERNAME.takeIf { c.username != null },
            MaskedField.PASSWORD.takeIf { c.password != null },
        )
        is WireGuardConfig -> listOfNotNull(
            MaskedField.PRIVATE_KEY,
            MaskedField.PUBLIC_KEY,
            MaskedField.PRE_SHARED_KEY.takeIf { c.preSharedKey != null },
        )
    }

    /**
     * 隐私预览行：密钥行按协议出现（由 [node] 的 config 决定），值恒为 null（渲染成「已遮住」）。
     * Reality 公钥/short-id 只在开了 Reality 时出现；最后一行是订阅名 [subscriptionName]。
     */
    fun lines(node: ProxyNode, subscriptionName: String?, maskAddress: Boolean = false): List<MaskedLine> = buildList {
        // The node row never uses secretNote, so its third segment is the TLS or Reality label,
        // while the secret rows after it name what is hidden.
        add(MaskedLine(MaskedField.NODE, summary(node, maskAddress = maskAddress)))
        credentialsOf(node).forEach { add(MaskedLine(it, null)) }
        // Reality keys come from the TLS settings rather than the protocol config, so they are
        // appended after the credentialsOf rows; an empty shortId adds no SHORT_ID row.
        val reality = node.tls?.reality
        if (reality != null) {
            add(MaskedLine(MaskedField.PUBLIC_KEY, null))
            if (reality.shortId.isNotEmpty()) add(MaskedLine(MaskedField.SHORT_ID, null))
        }
        // 订阅行总是加上；没有订阅名时渲染成「不是订阅里的节点」
        add(MaskedLine(MaskedField.SUBSCRIPTION, subscriptionName))
    }

    /**
     * 隐私预览的给人读的渲染：类别标签 + 真值（非敏感）或「已遮住」（密钥）/「不是订阅里的节点」（无订阅）。
     */
    fun text(node: ProxyNode, subscriptionName: String?, maskAddress: Boolean = false): String =
        lines(node, subscriptionName, maskAddress).joinToString("\n") { l ->
            val label = when (l.field) {
                // This when covers every MaskedField with no else, so each new category needs a
                // label here.
                MaskedField.NODE -> "节点"
                MaskedField.UUID -> "UUID"
                MaskedField.PASSWORD -> "密码"
                MaskedField.USERNAME -> "用户名"
                MaskedField.PUBLIC_KEY -> "公钥"
                MaskedField.SHORT_ID -> "Short ID"
                MaskedField.PRIVATE_KEY -> "私钥"
                MaskedField.PRE_SHARED_KEY -> "预共享密钥"
                MaskedField.OBFS_PASSWORD -> "混淆密码"
                MaskedField.SUBSCRIPTION -> "订阅"
            }
            // The subscription row shows only the name and never the address: a name X renders as
            // 订阅：「X」的订阅地址已遮住.
            val value = if (l.field == MaskedField.SUBSCRIPTION) {
                l.value?.let { "「$it」的订阅地址已遮住" } ?: "不是订阅里的节点"
            } else {
                // Secret rows carry null and so print 已遮住; only the node row carries visible text,
                // which is the summary.
                l.value ?: "已遮住"
            }
            "$label：$value"
        }
}
