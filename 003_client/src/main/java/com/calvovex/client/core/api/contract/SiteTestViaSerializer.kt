package com.calvovex.client.core.api.contract

/**
 * Delegates to the generated serializer and passes Unknown as the fallback value.
 */
object SiteTestViaSerializer : LenientEnumSerializer<SiteTestVia>(
    serializer = SiteTestVia.generatedSerializer(),
    knownValues = SiteTestVia.entries,
    fallback = SiteTestVia.Unknown,
)
