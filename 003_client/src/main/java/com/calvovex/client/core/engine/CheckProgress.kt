/*
 * Sealed two-case progress type; Running may carry a partial CheckResult, which defaults to null.
 */
package com.calvovex.client.core.engine

/** 检测进度。 */
sealed interface CheckProgress {
    data class Running(val phase: Int, val fraction: Float, val partial: CheckResult? = null) : CheckProgress
    data class Done(val result: CheckResult) : CheckProgress
}
