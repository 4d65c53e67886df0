package com.calvovex.client.feature.services

/**
 * Only tone, stateLabel and title are required; every other field defaults to null, false or an
 * empty list.
 */
internal data class ConnCardUi(
    val tone: ConnTone,
    val stateLabel: String,
    val title: String,
    val productLabel: String? = null,
    val chainTypeLabel: String? = null,
    val isChain: Boolean = false,
    val showUpdateBadge: Boolean = false,
    val factLine: String? = null,
    val routingLine: String? = null,
    val otherVpnWarning: String? = null,
    val update: UpdateLine? = null,
    val hops: List<HopLine> = emptyList(),
    val steps: List<StepLine> = emptyList(),
    val verify: List<StatCell> = emptyList(),
    val speed: SpeedLine? = null,
    val actions: List<ConnAction> = emptyList(),
)
