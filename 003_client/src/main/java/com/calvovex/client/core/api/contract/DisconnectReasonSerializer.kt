/*
 * Binds DisconnectReason to LenientEnumSerializer, passing its generated serializer, all entries
 * and Unknown.
 */
package com.calvovex.client.core.api.contract

object DisconnectReasonSerializer :
    LenientEnumSerializer<DisconnectReason>(DisconnectReason.generatedSerializer(), DisconnectReason.entries, DisconnectReason.Unknown)
