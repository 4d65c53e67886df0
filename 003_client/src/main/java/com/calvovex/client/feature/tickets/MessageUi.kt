package com.calvovex.client.feature.tickets

/** Сообщение переписки. Вложения: отчёты и картинки. */
internal data class MessageUi(
    val id: Long,
    val staff: Boolean,
    val author: String,
    val time: String,
    val body: String,
    val attachments: List<AttachmentUi> = emptyList(),
)
