package com.calvovex.client.core.api.contract

/**
 * Uses Unknown as the default, the same entry the enum marks as fallback.
 */
object ServiceStatusSerializer : LenientEnumSerializer<ServiceStatus>(
    tSerializer = ServiceStatus.generatedSerializer(),
    values = ServiceStatus.entries,
    default = ServiceStatus.Unknown
)
