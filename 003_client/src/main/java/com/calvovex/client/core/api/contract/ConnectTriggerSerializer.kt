package com.calvovex.client.core.api.contract

/**
 * Lenient serializer for [ConnectTrigger] with [ConnectTrigger.Unknown] as the
 * fallback value. See [LenientEnumSerializer].
 */
internal object ConnectTriggerSerializer :
    LenientEnumSerializer<ConnectTrigger>(
        ConnectTrigger.generatedSerializer(),
        ConnectTrigger.entries,
        ConnectTrigger.Unknown,
    )
