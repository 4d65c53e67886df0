/*
 * Describes one notice decoded with kotlinx.serialization, reading kind and tone through their own
 * serializers.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only id, kind, tone and title must appear in the input; the other fields default to null when
 * omitted.
 */
@Serializable
data class Notice(
    val id: String,
    @Serializable(with = NoticeKindSerializer::class)
    val kind: NoticeKind,
    @Serializable(with = NoticeToneSerializer::class)
    val tone: NoticeTone,
    val title: String,
    val body: String? = null,
    val stageLabel: String? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val periodDisplay: String? = null,
    val serviceIds: List<Long>? = null,
    val dismissible: Boolean? = null,
)
