/*
 * Describes an unexpected core process exit by its reason, an optional message and an optional
 * exit code.
 */
package com.calvovex.client.platform

/**
 * Core 进程非预期退出。
 */
data class CoreExit(
    val reason: Reason,
    val message: String? = null,
    /**
     * 进程退出码，未知时为 null。
     */
    val exitCode: Int? = null,
) {
    enum class Reason { Revoked, Error, KilledBySystem }
}
