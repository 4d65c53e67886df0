package com.calvovex.client.core.demo

import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.Carrier
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.diagnostics.model.NetworkSnapshot

/**
 * A [Collector] for the demo: everything comes from the real collector, except that the network
 * snapshot reports the carrier supplied by [carrier].
 */
class DemoCollector(
    private val real: Collector,
    /** The carrier name to report, or null to report no carrier. */
    private val carrier: () -> String?,
) : Collector by real {

    override fun device(): DeviceSnapshot = real.device()

    override fun network(): NetworkSnapshot {
        // The carrier supplier is read on every call, so changes show on the next snapshot.
        return real.network().copy(carrier = carrier()?.let { Carrier(it) })
    }

}
