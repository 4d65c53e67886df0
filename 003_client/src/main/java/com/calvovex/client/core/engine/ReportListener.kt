/*
 * Connects the caller's shared state to the core's event stream: invoke passes every list and Ref
 * holder to a ReportListenerCollector, so all of its updates land in objects the caller also
 * holds.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.AttemptReport
import kotlin.jvm.internal.Ref

/** Collects the core's events into the step registry until cancelled. */
internal class ReportListener(private val engine: LiveConnectionEngine, private val isService: Boolean, private val steps: MutableList<Step>, private val attempts: MutableList<AttemptReport>, private val current: Ref.IntRef, private val profile: ServiceProfile?, private val lines: Ref.ObjectRef<LiveConnectionEngine.Lines?>, private val hops: List<Hop>, private val hopCumulative: Ref.LongRef, private val target: ConnectTarget) {
        /**
         * The Nothing return type means this call ends only by cancellation or an exception, never
         * by the event flow completing normally.
         */
        suspend operator fun invoke(): Nothing = engine.core.events.collect(
            ReportListenerCollector(isService, engine, steps, attempts, current, profile, lines, hops, hopCumulative, target)
        )
    }
