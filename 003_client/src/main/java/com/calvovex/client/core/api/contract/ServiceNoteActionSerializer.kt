package com.calvovex.client.core.api.contract

/** Lenient serializer: unknown service-note actions become [ServiceNoteAction.Unknown]. */
object ServiceNoteActionSerializer : LenientEnumSerializer<ServiceNoteAction>(
    ServiceNoteAction.generatedSerializer(),
    ServiceNoteAction.entries,
    ServiceNoteAction.Unknown,
)
