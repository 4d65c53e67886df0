package com.calvovex.client.engine

import kotlinx.coroutines.flow.FlowCollector

/**
 * Core log akışından gelen her satırı motorun log kuyruğuna ekler.
 */
class LogCollector(private val engine: ConnectEngine) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Lines are appended in arrival order, with no filtering here.
        engine.log.add(value)
    }
}
