package com.calvovex.client.feature.services

/** One resolution step: mark + text, optional emphasized detail. */
data class StepLine(val look: StepLook, val text: String, val em: String? = null)
