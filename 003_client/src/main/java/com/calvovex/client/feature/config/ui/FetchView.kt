/*
 * Models a subscription parse as idle, loading, a success summary, or a failure.
 */
package com.calvovex.client.feature.config.ui

/** "解析订阅"的结果 */
sealed interface FetchView {
    data object Idle : FetchView
    data object Loading : FetchView
    data class Ok(val format: String, val nodeCount: Int, val traffic: String?, val expire: String?, val protocols: String, val rules: Int) : FetchView
    /**
     * retry defaults to true unless the failure says otherwise.
     */
    data class Failed(val message: String, val retry: Boolean = true) : FetchView
}
