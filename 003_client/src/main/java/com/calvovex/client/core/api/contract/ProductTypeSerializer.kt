/*
 * Wraps ProductType's generated serializer, entries and Unknown in LenientEnumSerializer.
 */
package com.calvovex.client.core.api.contract

object ProductTypeSerializer : LenientEnumSerializer<ProductType>(
    ProductType.generatedSerializer(),
    ProductType.entries,
    ProductType.Unknown
)
