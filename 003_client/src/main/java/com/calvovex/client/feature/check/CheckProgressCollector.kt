/*
 * Turns check progress events into Compose state. A Running event replaces the progress value. A
 * Done result that is busy only sets the shared Ref flag. Any other Done result stores
 * graph.otherVpnNow(), publishes the result and clears progress, in that order. It then calls
 * uploader.kick() when the matrix has a failed cell.
 */
package com.calvovex.client.feature.check

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckResult

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class CheckProgressCollector(
    private val graph: AppGraph,
    private val progressState: MutableState<CheckProgress.Running?>,
    private val otherVpnState: MutableState<Boolean>,
    private val resultState: MutableState<CheckResult?>,
    private val busy: Ref.BooleanRef,
) : FlowCollector<CheckProgress> {
    override suspend fun emit(ev: CheckProgress) {
        when (ev) {
            is CheckProgress.Running -> progressState.value = ev
            is CheckProgress.Done -> {
                val result = ev.result
                // For a busy result, the result, progress and otherVpn state keep their previous
                // values.
                if (result.busy) {
                    busy.element = true
                } else {
                    otherVpnState.value = graph.otherVpnNow()
                    resultState.value = result
                    progressState.value = null
                    // Отчёт — только при реально плохих данных.
                    val hasFailures = result.matrix.any { row -> row.results.any { it == false } }
                    if (hasFailures) graph.uploader.kick()
                }
            }
        }
    }
}
