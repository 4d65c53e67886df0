/*
 * Result of starting the core: Started, or Failed with an error code, message and optional exit
 * code.
 */
package com.calvovex.client.platform

/** Core 启动结果。 */
sealed interface CoreStart {
    data object Started : CoreStart

    data class Failed(
        val code: String,
        val message: String,
        val exitCode: Int? = null,
    ) : CoreStart
}
