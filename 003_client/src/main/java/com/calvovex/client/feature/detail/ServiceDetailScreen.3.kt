package com.calvovex.client.feature.detail

import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.ui.components.Tone

// Another design's statusTone: its ServiceStatus and Tone values do not exist. ServiceDetailScreen.kt has the one in use.

/**
 * Exhaustive over ServiceStatus, so a new status fails compilation until it is mapped. Expired,
 * Superseded and Cancelled share the neutral tone.
 */
fun statusTone(s: ServiceStatus): Tone = when (s) {
    ServiceStatus.Active -> Tone.Ok
    ServiceStatus.Standby -> Tone.Preparing
    ServiceStatus.Expiring -> Tone.Info
    ServiceStatus.Expired -> Tone.Neutral
    ServiceStatus.Exhausted -> Tone.Warn
    ServiceStatus.Superseded -> Tone.Neutral
    ServiceStatus.Cancelled -> Tone.Neutral
}
