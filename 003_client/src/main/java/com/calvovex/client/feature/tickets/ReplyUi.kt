package com.calvovex.client.feature.tickets

// ---- Reply composer ----

data class ReplyUi(
    val text: String = "",
    val report: String? = null,
    val shots: List<Shot> = emptyList(),
    val sending: Boolean = false,
)
