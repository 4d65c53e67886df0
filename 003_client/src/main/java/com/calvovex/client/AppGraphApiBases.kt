package com.calvovex.client

/**
 * Candidate API bases provider, delegating to [AppGraph.apiBases]; evaluated by the HTTP client on
 * each call.
 */
class AppGraphApiBases(private val graph: AppGraph) : () -> List<String> {
    /**
     * Re-read on each invoke, so changed bases apply to the next call.
     */
    override fun invoke(): List<String> = graph.apiBases()
}
