/*
 * Describes how one selection round ended: a winner picked with its latency and probe outcome,
 * nothing working with a count left untried, or an abort.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptReport

/**
 * 选候结果。attempts 永远带着完整轨迹。
 */
sealed interface SelectionResult {
    /**
     * Every variant exposes this, so logging needs no type match.
     */
    val attempts: List<AttemptReport>

    /** 摸到能的了。 */
    data class Picked(
        val winner: Candidate,
        val latencyMs: Long,
        val outcome: ProbeOutcome,
        override val attempts: List<AttemptReport>,
    ) : SelectionResult

    /** 没一个能。untried = 没去试的条数。 */
    data class NoneWorked(
        override val attempts: List<AttemptReport>,
        val untried: Int,
    ) : SelectionResult

    /** 被喊停了。 */
    data class Aborted(
        override val attempts: List<AttemptReport>,
    ) : SelectionResult
}
