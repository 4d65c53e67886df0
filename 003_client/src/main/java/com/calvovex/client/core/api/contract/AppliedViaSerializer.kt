/*
 * Wraps the generated AppliedVia serializer, passing every entry and Unknown as the fallback.
 */
package com.calvovex.client.core.api.contract

object AppliedViaSerializer : LenientEnumSerializer<AppliedVia>(
    AppliedVia.generatedSerializer(),
    AppliedVia.entries,
    AppliedVia.Unknown,
)
