/*
 * Holds the outcome SingBoxRunner.start returns: Started with timing and version, or Failed with a
 * reason.
 */
package com.calvovex.client.engine.runner

/** 起内核的结果：起来了 / 没起来（带原因 + 进程最后的输出行）。 */
sealed interface StartResult {
    /**
     * ms counts from just before launch until the Clash API first answered.
     */
    data class Started(val ms: Long, val version: String) : StartResult
    /**
     * lastLines is the core's log tail, empty when the process never launched.
     */
    data class Failed(val message: String, val lastLines: List<String>) : StartResult
}
