package com.calvovex.client.core.api.contract

/**
 * values includes Unknown itself, since entries lists every constant.
 */
internal object ExitMismatchActionSerializer : LenientEnumSerializer<ExitMismatchAction>(
    base = ExitMismatchAction.generatedSerializer(),
    values = ExitMismatchAction.entries,
    fallback = ExitMismatchAction.Unknown,
)
