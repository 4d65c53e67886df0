/*
 * Wraps the generated ServerSeenBasis serializer in LenientEnumSerializer, passing Unknown as the
 * fallback.
 */
package com.calvovex.client.core.api.contract

object ServerSeenBasisSerializer : LenientEnumSerializer<ServerSeenBasis>(
    base = ServerSeenBasis.generatedSerializer(),
    values = ServerSeenBasis.entries,
    fallback = ServerSeenBasis.Unknown,
)
