/*
 * Wraps ServiceStatus's generated serializer in LenientEnumSerializer, passing all entries and
 * Unknown as the fallback.
 */
package com.calvovex.client.core.api.contract

object ServiceStatusSerializer : LenientEnumSerializer<ServiceStatus>(
    base = ServiceStatus.generatedSerializer(),
    values = ServiceStatus.entries,
    fallback = ServiceStatus.Unknown
)
