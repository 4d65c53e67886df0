package com.calvovex.client.core.api.contract

/** Falls back to [StatusReason.Unknown] for an unrecognised wire value. */
object StatusReasonSerializer : LenientEnumSerializer<StatusReason>(
    StatusReason.generatedSerializer(), StatusReason.entries, StatusReason.Unknown,
)
