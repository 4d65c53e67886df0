package com.calvovex.client.feature.services

/**
 * Only tone, stateText and title are required; every other field defaults to null, false or an
 * empty list.
 */
data class ConnCardUi(
    val tone: ConnTone,
    val stateText: String,
    val title: String,
    val titleSmall: String? = null,
    val sourceTag: String? = null,
    val compactTitle: Boolean = false,
    val subtitle: String? = null,
    val routingNote: String? = null,
    val otherVpnNote: String? = null,
    val swap: Boolean = false,
    val update: UpdateLine? = null,
    val hops: List<HopLine> = emptyList(),
    val steps: List<StepLine> = emptyList(),
    val stats: List<StatCell> = emptyList(),
    val speed: SpeedLine? = null,
    val actions: List<ConnAction> = emptyList(),
)
