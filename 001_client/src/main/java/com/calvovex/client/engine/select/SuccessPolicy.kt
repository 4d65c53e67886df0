/*
 * Checks this run's attempt reports for one that matches the remembered entry, transport and
 * address and did not succeed.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.AttemptResult

/**
 * 判定「上次成功组合是否在本次失败」
 */
object SuccessPolicy {
    /**
     * 记忆组合对应的尝试是否失败
     */
    fun failedThisTime(
        remembered: RememberedCombo,
        attempts: List<AttemptReport>,
    ): Boolean =
        attempts.any {
            // Only results other than OK and SKIPPED count as failure, so an empty list gives
            // false.
            it.entryId == remembered.entryId &&
                it.transportId == remembered.transportId &&
                it.address == remembered.address &&
                it.result != AttemptResult.OK.wire &&
                it.result != AttemptResult.SKIPPED.wire
        }
}
