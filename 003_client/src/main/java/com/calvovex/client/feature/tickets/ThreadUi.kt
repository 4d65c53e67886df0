package com.calvovex.client.feature.tickets

import com.calvovex.client.core.ui.components.Tone

/** View model for thread mode. */
internal data class ThreadUi(
    val id: Long,
    val number: String,
    val title: String,
    val stateLabel: String,
    val tone: Tone,
    val canReply: Boolean,
    val category: String,
    val service: String?,
    val serviceId: String?,
    val created: String,
    val messages: List<MessageUi>,
)
