package com.calvovex.client.core.api.contract

object OutboundSectionSerializer : LenientEnumSerializer<OutboundSection>(
    delegate = OutboundSection.generatedSerializer(),
    entries = OutboundSection.entries,
    unknownValue = OutboundSection.Unknown,
)
