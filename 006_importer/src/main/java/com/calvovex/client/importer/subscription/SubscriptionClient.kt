/*
 * Fetches a subscription URL over a caller-supplied transport and classifies the result into a
 * success or a specific failure with a Chinese message for the user. fetch checks the scheme,
 * builds a request with fixed headers, timeouts, size and redirect limits, and maps the
 * transport's answer by HTTP status. Only 2xx bodies within maxBytes are decoded, their headers
 * parsed into metadata, and passed to judge. judge runs the importer and, when no nodes come out,
 * explains why from the detected format and the issues.
 */
package com.calvovex.client.importer.subscription

import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.SourceFormat

/**
 * Fetches a subscription and turns the answer into a [FetchOutcome].
 */
class SubscriptionClient(
    private val transport: SubscriptionTransport,
    private val userAgent: String = DEFAULT_USER_AGENT,
    private val connectTimeoutMs: Int = 10_000,
    private val readTimeoutMs: Int = 20_000,
    private val maxBytes: Int = DEFAULT_MAX_BYTES,
) {
    suspend fun fetch(url: String, proxy: ProxyAddress? = null): FetchOutcome {
        val clean = url.trim()
        if (!clean.startsWith("http://", ignoreCase = true) &&
            !clean.startsWith("https://", ignoreCase = true)
        ) {
            return FetchOutcome.Failure(FetchFailure.BAD_URL, "订阅地址要以 http:// 或 https:// 开头")
        }

        val request = TransportRequest(
            url = clean,
            headers = linkedMapOf(
                "User-Agent" to userAgent,
                "Accept" to "*/*",
            ),
            proxy = proxy,
            connectTimeoutMs = connectTimeoutMs,
            readTimeoutMs = readTimeoutMs,
            maxBytes = maxBytes,
            maxRedirects = MAX_REDIRECTS,
        )

        // Transport failures are returned unchanged, and a transport-reported overflow and an
        // oversized body both end in the same tooLarge failure.
        return when (val r = transport.get(request)) {
            is TransportResult.Failed -> r.failure
            TransportResult.TooLarge -> tooLarge()
            is TransportResult.Response -> when (r.status) {
                401, 403 -> FetchOutcome.Failure(
                    FetchFailure.FORBIDDEN,
                    "订阅地址拒绝访问（${r.status}），可能已经过期或被提供方重置",
                    r.status,
                )
                404, 410 -> FetchOutcome.Failure(
                    FetchFailure.NOT_FOUND,
                    "订阅地址不存在（${r.status}），请找提供方要新地址",
                    r.status,
                )
                else -> if (r.status >= 500) {
                    FetchOutcome.Failure(
                        FetchFailure.SERVER_ERROR,
                        "提供方的服务器出错了（${r.status}），稍后会自动再试",
                        r.status,
                    )
                } else if (r.status !in 200..299) {
                    // Any status outside 200..299 that is not 401, 403, 404, 410 or 500 and above
                    // lands here, for example 304 or a 1xx.
                    FetchOutcome.Failure(
                        FetchFailure.HTTP_ERROR,
                        "订阅地址返回了错误（${r.status}）",
                        r.status,
                    )
                } else {
                    // A second look keeps the contract local: nothing bigger
                    // than maxBytes is parsed.
                    if (r.body.size > maxBytes) return tooLarge()
                    // decodeToString reads UTF-8 and replaces malformed bytes instead of throwing.
                    val body = r.body.decodeToString()
                    val meta = SubscriptionHeaders.parse(r.headers)
                    // The raw byte count is passed rather than the string length, so the success
                    // reports the size actually received.
                    judge(body, meta, r.body.size)
                }
            }
        }
    }

    /**
     * The MB figure uses integer division: the default 20971520 shows 20, while any maxBytes under
     * 1 MiB shows 0.
     */
    private fun tooLarge() = FetchOutcome.Failure(
        FetchFailure.TOO_LARGE,
        "订阅内容太大（超过 ${maxBytes / 1024 / 1024} MB），已经停止读取",
    )

    companion object {
        const val DEFAULT_USER_AGENT = "CalvoVex/1.0 clash.meta"
        const val DEFAULT_MAX_BYTES = 20 * 1024 * 1024
        const val MAX_REDIRECTS = 5

        /**
         * Parse and judge a fetched body.
         */
        fun judge(body: String, meta: SubscriptionMeta, bytes: Int = body.length): FetchOutcome {
            // Any parsed node means success, even if other lines produced issues; the default
            // bytes value is the character count, not the encoded size.
            val result = Importer.parse(body)
            if (result.nodes.isNotEmpty()) {
                return FetchOutcome.Success(meta, result, bytes)
            }
            return when (result.format) {
                SourceFormat.HTML -> FetchOutcome.Failure(
                    FetchFailure.WEB_PAGE,
                    "拉到的内容不是订阅，看起来是一个网页",
                )
                SourceFormat.EMPTY -> FetchOutcome.Failure(FetchFailure.EMPTY, "订阅是空的，里面没有节点")
                SourceFormat.UNKNOWN -> FetchOutcome.Failure(FetchFailure.UNRECOGNIZED, "拉到的内容认不出，不是订阅格式")
                else -> {
                    // Duplicates are left out of the count, but allUnsupported checks every issue,
                    // so [UNSUPPORTED_PROTOCOL, UNSUPPORTED_PROTOCOL, DUPLICATE] gives problems 2
                    // and the generic message.
                    val dropped = result.issues.filter { it.code != IssueCode.DUPLICATE }
                    val problems = dropped.size
                    val allUnsupported = problems > 0 && result.issues.all {
                        it.code == IssueCode.UNSUPPORTED_PROTOCOL ||
                            it.code == IssueCode.UNSUPPORTED_FEATURE
                    }
                    val detail = when {
                        problems == 0 -> "订阅里没有节点"
                        allUnsupported -> "订阅里没有能用的节点（$problems 个都是不支持的协议）"
                        else -> "订阅里没有能用的节点（$problems 个都导不进来）"
                    }
                    FetchOutcome.Failure(FetchFailure.NO_USABLE_NODES, detail)
                }
            }
        }
    }
}
