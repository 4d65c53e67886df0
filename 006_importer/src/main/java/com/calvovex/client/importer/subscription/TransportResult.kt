/*
 * Sealed result of one fetch, so a when over it must cover all three cases.
 */
package com.calvovex.client.importer.subscription

/**
 * 抓取结果。Response 是收到的一条响应（状态码、响应头、响应体）；
 * Failed 带着失败原因；TooLarge 是响应体超上限。
 */
sealed interface TransportResult {

    /**
     * A plain class, so equals compares identity, not body bytes.
     */
    class Response(
        val status: Int,
        /** 响应头；同名多值保留多项 */
        val headers: Map<String, List<String>>,
        val body: ByteArray
    ) : TransportResult

    data object TooLarge : TransportResult

    data class Failed(val failure: FetchOutcome.Failure) : TransportResult
}
