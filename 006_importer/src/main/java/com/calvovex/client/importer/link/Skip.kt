/*
 * Each helper throws a SkipException that pairs one IssueCode with a reason shown to the user, so
 * a parser can drop the current link with a single call. Each helper returns Nothing, so a call
 * can sit after ?: or in a when branch, and the compiler treats anything after it as unreachable.
 */
package com.calvovex.client.importer.link

import com.calvovex.client.importer.model.IssueCode

/**
 * 把"跳过一条节点链接"的常见理由变成类型化异常，parser 内一行抛出。语义见 [SkipException]。
 */
internal object Skip {
    /** 订阅地址被当成节点链接时给用户看的原因，单独做成常量供外部引用。 */
    const val SUBSCRIPTION_URL_REASON = "像是订阅地址，请用「添加订阅」"

    fun missing(what: String): Nothing =
        throw SkipException(IssueCode.MISSING_FIELD, "缺少$what，已跳过")

    fun invalid(what: String): Nothing =
        throw SkipException(IssueCode.INVALID_FIELD, "$what，已跳过")

    fun protocol(name: String): Nothing =
        throw SkipException(IssueCode.UNSUPPORTED_PROTOCOL, "$name 节点暂不支持，已跳过")

    fun feature(what: String): Nothing =
        throw SkipException(IssueCode.UNSUPPORTED_FEATURE, "用了$what，暂不支持，已跳过")

    fun notNode(): Nothing =
        throw SkipException(IssueCode.NOT_NODE_LINK, "不是节点链接，已跳过")

    /**
     * This uses the same reason text as notNode, so only the IssueCode tells a web address apart
     * from other input that is not a node link.
     */
    fun webUrl(): Nothing =
        throw SkipException(IssueCode.WEB_URL, "不是节点链接，已跳过")

    fun subscriptionUrl(): Nothing =
        throw SkipException(IssueCode.SUBSCRIPTION_URL, SUBSCRIPTION_URL_REASON)

    fun telegram(): Nothing =
        throw SkipException(IssueCode.TELEGRAM_PROXY, "是 Telegram 自己的代理，不是节点，已跳过")

    fun encoding(): Nothing =
        throw SkipException(IssueCode.BAD_ENCODING, "内容解不开（不是有效的 Base64），已跳过")
}
