package com.calvovex.client.engine.net

/** 一次性测速结果(成功 RTT ms / 超时 / 出错) */
sealed interface ClashDelay {
    /**
     * Ok carries the measured round-trip in milliseconds; the other cases carry no timing.
     */
    data class Ok(val ms: Long) : ClashDelay
    data object Timeout : ClashDelay
    data class Failed(val message: String) : ClashDelay
}
