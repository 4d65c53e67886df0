package com.calvovex.client.diagnostics.util

import kotlin.uuid.Uuid

/**
 * Генерация ID: UUID отчёта и временный id сети.
 */
object Ids {
    /**
     * networkId takes the first 12 hex characters, which come before the UUID version digit, so
     * all of them are random.
     */
    @OptIn(kotlin.uuid.ExperimentalUuidApi::class)
    fun uuid(): String = Uuid.random().toString()

    /** Временный id сети: "n-" и первые 12 hex-символов случайного UUID. */
    @OptIn(kotlin.uuid.ExperimentalUuidApi::class)
    fun networkId(): String = "n-" + Uuid.random().toHexString().take(12)
}
