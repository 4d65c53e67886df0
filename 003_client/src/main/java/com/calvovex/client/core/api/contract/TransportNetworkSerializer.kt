/*
 * Builds the TransportNetwork serializer from its generated serializer, all entries and Unknown.
 */
package com.calvovex.client.core.api.contract

internal object TransportNetworkSerializer : LenientEnumSerializer<TransportNetwork>(
    TransportNetwork.generatedSerializer(),
    TransportNetwork.entries,
    TransportNetwork.Unknown,
)
