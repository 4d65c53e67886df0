/*
 * Builds TrafficMode's serializer from its generated serializer, entries and Unknown.
 */
package com.calvovex.client.core.api.contract

object TrafficModeSerializer : LenientEnumSerializer<TrafficMode>(
    TrafficMode.generatedSerializer(),
    TrafficMode.entries,
    TrafficMode.Unknown,
)
