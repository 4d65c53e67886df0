package com.calvovex.client.core.api.contract

/**
 * Lenient serializer for [ConnectResult] with [ConnectResult.Unknown] as the
 * fallback value. See [LenientEnumSerializer].
 */
internal object ConnectResultSerializer :
    LenientEnumSerializer<ConnectResult>(
        ConnectResult.generatedSerializer(),
        ConnectResult.entries,
        ConnectResult.Unknown,
    )
