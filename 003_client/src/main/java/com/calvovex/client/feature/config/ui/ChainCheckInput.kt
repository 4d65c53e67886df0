/*
 * Holds a chain name plus lists of hop names, service flags, addresses and masked text.
 */
package com.calvovex.client.feature.config.ui

data class ChainCheckInput(
    val name: String,
    val hopNames: List<String>,
    val isService: List<Boolean>,
    val prevAddress: List<String?>,
    val masked: List<String>,
)
