/*
 * Builds the IpFamilyPreference serializer from the generated serializer, all entries and Unknown.
 */
package com.calvovex.client.core.api.contract

object IpFamilyPreferenceSerializer : LenientEnumSerializer<IpFamilyPreference>(
    IpFamilyPreference.generatedSerializer(),
    IpFamilyPreference.entries,
    IpFamilyPreference.Unknown,
)
