package com.calvovex.client.core.api.contract

// Falls back to Unknown for values the generated serializer does not know.
object TicketStateSerializer : LenientEnumSerializer<TicketState>(
    TicketState.generatedSerializer(),
    TicketState.entries,
    TicketState.Unknown,
)
