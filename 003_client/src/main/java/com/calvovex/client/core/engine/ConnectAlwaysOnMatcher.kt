/*
 * Tells whether an engine event is a finished attempt or a failure for one target.
 */
package com.calvovex.client.core.engine

private class ConnectAlwaysOnMatcher(private val target: ConnectTarget) {
    fun matches(event: EngineEvent): Boolean =
        (event is EngineEvent.AttemptFinished && event.record.target == target) ||
            (event is EngineEvent.Failed && event.target == target)
}
