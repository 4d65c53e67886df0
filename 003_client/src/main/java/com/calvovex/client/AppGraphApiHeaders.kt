package com.calvovex.client

/**
 * Call-time headers provider, delegating to [AppGraph.apiHeaders]; evaluated by the HTTP client on
 * each call.
 */
class AppGraphApiHeaders(private val graph: AppGraph) : () -> Map<String, String> {
    /**
     * Re-read on each invoke, so changed headers apply to the next call.
     */
    override fun invoke(): Map<String, String> = graph.apiHeaders()
}
