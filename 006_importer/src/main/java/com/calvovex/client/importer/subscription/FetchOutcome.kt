package com.calvovex.client.importer.subscription

import com.calvovex.client.importer.model.ImportResult

/** 拉取的结果：成功带数据，失败带类型。 */
sealed interface FetchOutcome {

    /**
     * @property meta 这次拉取的元数据。
     * @property result 解析之后的结果。
     * @property bytes 响应体字节数。
     */
    data class Success(
        val meta: SubscriptionMeta,
        val result: ImportResult,
        val bytes: Int,
    ) : FetchOutcome

    /**
     * @property kind 失败分类。
     * @property message 对用户说的话，已经是可直接展示的中文。
     * @property retryable 这次失败是不是值得自动重试。证书问题和地址写法问题不重试。
     * @property httpStatus 仅 HTTP 失败时有。
     */
    data class Failure(
        val kind: FetchFailure,
        val message: String,
        val httpStatus: Int? = null,
    ) : FetchOutcome {

        /**
         * Only CERTIFICATE and BAD_URL are treated as non-retryable. Every other kind is
         * retryable, including HTTP errors, TOO_LARGE and EMPTY.
         */
        val retryable: Boolean
            get() = kind != FetchFailure.CERTIFICATE && kind != FetchFailure.BAD_URL
    }
}
