/*
 * Builds the enum's serializer from its generated serializer, all entries, and Unknown.
 */
package com.calvovex.client.core.api.contract

object SiteTestOutcomeSerializer : LenientEnumSerializer<SiteTestOutcome>(
    SiteTestOutcome.generatedSerializer(),
    SiteTestOutcome.entries,
    SiteTestOutcome.Unknown,
)
