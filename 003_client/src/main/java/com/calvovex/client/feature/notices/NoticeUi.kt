package com.calvovex.client.feature.notices

import com.calvovex.client.core.api.contract.NoticeTone

/** UI model for a single notice. */
data class NoticeUi(
    val id: String,
    val title: String,
    val body: String,
    val time: String,
    val stage: String?,
    val tone: NoticeTone,
)
