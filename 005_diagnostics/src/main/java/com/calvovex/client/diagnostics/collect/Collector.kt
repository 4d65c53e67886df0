package com.calvovex.client.diagnostics.collect

import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.diagnostics.model.NetworkSnapshot

/**
 * Everything read from the OS that a snapshot needs: the device/network probes
 * and the DNS check comparing expected server names with what the system
 * resolver returned. Clock skew is injected; null means unknown.
 */
public interface Collector {
    /**
     * Both probes are plain, non-suspending reads. Only dnsCheck suspends.
     */
    public fun device(): DeviceSnapshot

    public fun network(): NetworkSnapshot

    /** Resolve [expected] endpoint → system-resolved set. */
    public suspend fun dnsCheck(expected: Map<String, List<String>>): List<DnsCheck>

    /** Freshest measured server-clock offset in ms (null = unknown). */
    public var clockSkewMs: Long?
}
