package com.calvovex.client.diagnostics.util

import kotlin.uuid.Uuid

/**
 * Генерация ID: UUID отчёта и временный id сети.
 */
object Ids {
    /**
     * Случайный UUID в стандартной записи с дефисами.
     */
    @OptIn(kotlin.uuid.ExperimentalUuidApi::class)
    fun uuid(): String = Uuid.random().toString()

    /** Временный id сети: "n-" и первые 12 hex-символов случайного UUID. */
    @OptIn(kotlin.uuid.ExperimentalUuidApi::class)
    fun networkId(): String = "n-" + Uuid.random().toHexString().take(12)
}
