package com.calvovex.client.feature.tickets

import com.calvovex.client.core.ui.components.Tone

// ── Talep listesi ────────────────────────────────────────────────────
data class TicketRowUi(
    val id: Long,
    val number: String,
    val title: String,
    val stateLabel: String,
    val tone: Tone,
    val service: String?,
    val hasReport: Boolean,
    val time: String,
    val unread: Boolean,
)
