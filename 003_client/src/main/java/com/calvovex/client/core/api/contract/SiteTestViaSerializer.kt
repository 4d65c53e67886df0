/*
 * Wraps the generated enum serializer with all entries and Unknown as fallback.
 */
package com.calvovex.client.core.api.contract

object SiteTestViaSerializer : LenientEnumSerializer<SiteTestVia>(
    base = SiteTestVia.generatedSerializer(),
    values = SiteTestVia.entries,
    fallback = SiteTestVia.Unknown,
)
