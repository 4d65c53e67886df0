package com.calvovex.client.core.api.contract

/**
 * Unknown is passed as fallback, so that entry must stay in the enum.
 */
object ServerSeenBasisSerializer : LenientEnumSerializer<ServerSeenBasis>(
    generatedSerializer = ServerSeenBasis.generatedSerializer(),
    knownValues = ServerSeenBasis.entries,
    fallback = ServerSeenBasis.Unknown,
)
