/*
 * Wires TwoFactorMethod's generated serializer, its entries and Unknown into
 * LenientEnumSerializer.
 */
package com.calvovex.client.core.api.contract

internal object TwoFactorMethodSerializer : LenientEnumSerializer<TwoFactorMethod>(
    TwoFactorMethod.generatedSerializer(),
    TwoFactorMethod.entries,
    TwoFactorMethod.Unknown,
)
