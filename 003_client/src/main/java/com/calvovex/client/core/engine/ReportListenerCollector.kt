/*
 * Turns each core event into edits of the caller's step list, then passes the steps and the
 * current index to engine.runShow. Attempts, the current index, the transport lines and the
 * running hop latency persist between events in shared lists and Ref holders. Service mode follows
 * numbered service steps, connection attempts, profile refreshes and transport fallbacks. Other
 * modes follow per-hop checks and a final exit verification. Steps are always written before
 * runShow is called.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.CoreEvent
import com.calvovex.client.engine.StepOutcome
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/** Maps core events onto the step registry shown by the engine. */
internal class ReportListenerCollector(private val isService: Boolean, private val engine: LiveConnectionEngine, private val steps: MutableList<Step>, private val attempts: MutableList<AttemptReport>, private val current: Ref.IntRef, private val profile: ServiceProfile?, private val lines: Ref.ObjectRef<LiveConnectionEngine.Lines?>, private val hops: List<Hop>, private val hopCumulative: Ref.LongRef, private val target: ConnectTarget) : FlowCollector<CoreEvent> {

        override suspend fun emit(value: CoreEvent) {
            // Event types not matched here, and events for the other mode, are ignored.
            when (value) {
                is CoreEvent.StepChanged -> {
                    if (isService) {
                        // The service step index is the UI index; profile_refresh is not shown in the UI.
                        if (value.step.wire == "profile_refresh") return
                        // A wire name the engine cannot map to an index drops the event.
                        val index = engine.serviceStepIndex(value.step.wire) ?: return
                        // Steps before the reported one that are still Run or Wait are closed as
                        // Done; Fail statuses stay.
                        for (i in 0 until index) if (steps[i].status == StepStatus.Run || steps[i].status == StepStatus.Wait) steps[i] = steps[i].copy(status = StepStatus.Done)
                        // This picks the fastest successful attempt, ranking one with no ms last;
                        // it is null when no attempt succeeded.
                        val best = attempts.filter { it.ok }.minByOrNull { it.ms ?: Long.MAX_VALUE }
                        steps[index] = when (value.outcome) {
                            null -> steps[index].copy(status = StepStatus.Run)
                            StepOutcome.FAIL -> steps[index].copy(status = StepStatus.Fail)
                            else -> when (index) {
                                1 -> steps[index].copy(status = StepStatus.Done, entryChosen = best?.let { engine.entryText(profile, it.address) }, latencyMs = best?.ms?.toInt())
                                // A transportTrying already set by a Fallback event is kept;
                                // otherwise the best attempt's transport is looked up in the
                                // current lines.
                                2 -> steps[index].copy(status = StepStatus.Done, transportTrying = steps[index].transportTrying ?: best?.let { lines.element?.index(it.transportId) })
                                else -> steps[index].copy(status = StepStatus.Done)
                            }
                        }
                        // The current index moves to this step even when it failed.
                        current.element = index
                        engine.runShow(target, steps, current.element)
                    } else {
                        // Outside service mode only "verify_exit" is shown, as the last step.
                        if (value.step.wire == "verify_exit") {
                            // The exit check always goes to the last step, after the hop steps.
                            val index = steps.lastIndex
                            steps[index] = steps[index].copy(status = when {
                                value.outcome == null -> StepStatus.Run
                                value.outcome == StepOutcome.FAIL -> StepStatus.Fail
                                else -> StepStatus.Done
                            })
                            current.element = index
                            engine.runShow(target, steps, current.element)
                        }
                    }
                }
                is CoreEvent.AttemptDone -> if (isService) {
                    // The "connecting" step counts the distinct addresses of non-skipped attempts.
                    attempts.add(value.attempt)
                    // For example, attempts at A, a skipped A, B, then A again give total 2.
                    val total = attempts.filter { !it.skipped }.map { it.address }.distinct().size
                    steps[1] = steps[1].copy(entriesTested = total)
                    engine.runShow(target, steps, current.element)
                }
                is CoreEvent.ProfileRefreshed -> if (isService && value.report.result == "changed") {
                    // A changed profile version replaces the transport lines.
                    engine.usedProfile(value.report.toVersion, profile)?.let { lines.element = engine.linesOf(it) }
                }
                is CoreEvent.Fallback -> if (isService) {
                    // The core switched the line: show the transition between the two transport indices.
                    val from = lines.element?.index(value.from.transportId)
                    val to = lines.element?.index(value.to.transportId)
                    // The step changes only when both transports are found in the current lines
                    // and differ.
                    if (from != null && to != null && from != to) {
                        steps[2] = steps[2].copy(transportFailed = from, transportTrying = to)
                        engine._events.tryEmit(EngineEvent.TransportFallback(from, to))
                        engine.runShow(target, steps, current.element)
                    }
                }
                is CoreEvent.HopChecked -> if (!isService) {
                    // Latency of a hop is the reported cumulative latency minus that of the hops before it.
                    val index = value.index
                    // Indices outside the hop list are ignored.
                    if (index in hops.indices) {
                        val latency = value.latencyMs
                        steps[index] = if (value.ok) {
                            // With cumulative 40 and a reported 95, this hop shows 55. A null
                            // latency leaves the cumulative unchanged, so the next hop's
                            // difference also includes this hop's time.
                            val ms = if (latency != null) latency - hopCumulative.element else null
                            if (latency != null) hopCumulative.element = latency
                            steps[index].copy(status = StepStatus.Done, latencyMs = ms?.toInt())
                        } else steps[index].copy(status = StepStatus.Fail, failCause = FailCause.NodeUnreachable)
                        current.element = index
                        // On success the next hop is set to Run and becomes current; a failure or
                        // the last hop leaves current at this index.
                        if (value.ok && index + 1 < hops.size) {
                            steps[index + 1] = steps[index + 1].copy(status = StepStatus.Run)
                            current.element = index + 1
                        }
                        engine.runShow(target, steps, current.element)
                    }
                }
                else -> {}
            }
        }
    }
