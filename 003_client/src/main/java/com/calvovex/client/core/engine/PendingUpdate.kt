package com.calvovex.client.core.engine

/**
 * Отложенное изменение: [change], момент [changedAt] и прежний срок [oldValidUntil].
 * [applying] — применение уже идёт; [reason] — почему откладываем.
 */
data class PendingUpdate(
    val change: String,
    val changedAt: String,
    val oldValidUntil: String?,
    val reason: PendingReason = PendingReason.PowerSaving,
    val applying: Boolean = false,
)
