package com.calvovex.client.core.api.contract

/**
 * knownValues includes Unknown itself, since entries lists every constant.
 */
internal object ExitMismatchActionSerializer : LenientEnumSerializer<ExitMismatchAction>(
    generatedSerializer = ExitMismatchAction.generatedSerializer(),
    knownValues = ExitMismatchAction.entries,
    unknown = ExitMismatchAction.Unknown,
)
