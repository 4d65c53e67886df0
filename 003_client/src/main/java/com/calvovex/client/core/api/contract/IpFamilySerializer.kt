/*
 * Builds the IpFamily serializer from the generated one, every entry and Unknown.
 */
package com.calvovex.client.core.api.contract

object IpFamilySerializer : LenientEnumSerializer<IpFamily>(
    IpFamily.generatedSerializer(),
    IpFamily.entries,
    IpFamily.Unknown,
)
