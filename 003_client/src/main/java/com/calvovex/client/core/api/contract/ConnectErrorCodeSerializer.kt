package com.calvovex.client.core.api.contract

/**
 * Lenient serializer for [ConnectErrorCode] with [ConnectErrorCode.Unknown] as the
 * fallback value. See [LenientEnumSerializer].
 */
internal object ConnectErrorCodeSerializer :
    LenientEnumSerializer<ConnectErrorCode>(
        ConnectErrorCode.generatedSerializer(),
        ConnectErrorCode.entries,
        ConnectErrorCode.Unknown,
    )
