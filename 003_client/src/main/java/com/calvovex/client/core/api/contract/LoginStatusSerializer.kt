package com.calvovex.client.core.api.contract

/**
 * Passing entries means a newly added LoginStatus constant needs no change here.
 */
internal object LoginStatusSerializer : LenientEnumSerializer<LoginStatus>(
    delegate = LoginStatus.generatedSerializer(),
    values = LoginStatus.entries,
    unknown = LoginStatus.Unknown,
)
