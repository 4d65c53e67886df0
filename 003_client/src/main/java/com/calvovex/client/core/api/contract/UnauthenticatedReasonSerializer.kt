/*
 * Serializer for UnauthenticatedReason, built from the generated serializer, every entry and the
 * Unknown value.
 */
package com.calvovex.client.core.api.contract

internal object UnauthenticatedReasonSerializer : LenientEnumSerializer<UnauthenticatedReason>(
    UnauthenticatedReason.generatedSerializer(),
    UnauthenticatedReason.entries,
    UnauthenticatedReason.Unknown,
)
